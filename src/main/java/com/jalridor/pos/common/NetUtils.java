/*
 * Network helpers: two asynchronous ping checks, conversions between dotted IPv4 strings and
 * numbers, and a singleton that reads Wi-Fi, mobile and hotspot state from system services. Each
 * ping check runs the shell ping command in a task handed to ThreadPool. It then posts a Message
 * to a Handler, with arg1 set to 0 for reachable and -1 otherwise, and the Handler passes true or
 * false to the caller's Comparable through compareTo. NetworkInformation needs setContext before
 * any other method, since each one fetches system services from that shared context. HOTSPOT maps
 * the integer returned by the reflective getWifiApState call to named states.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalridor.pos.print.ThreadPool;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NetUtils {
    //判断网络
    public static void isNetWorkAvailable(final String address, final Comparable<Boolean> callback){
        // The Handler binds to the Looper of the calling thread, so this method must be called
        // from a thread that has one, such as the main thread; the callback then runs on that
        // thread, not on the pool thread.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(callback != null){
                    // An arg1 of 0 becomes true; any other value, including the -1 set on errors,
                    // becomes false. The int that compareTo returns is ignored.
                    callback.compareTo( msg.arg1 == 0 ? true : false);
                }
            }
        };

        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                Runtime runtime = Runtime.getRuntime();
                Message msg = new Message();
                Process process = null;
                try {
                    // -c 1 sends a single echo request. The host is reachable only if ping prints
                    // at least one line and exits with code 0.
                    process = runtime.exec("/system/bin/ping -c 1 " + address);
                    InputStreamReader r = new InputStreamReader(process.getInputStream());
                    BufferedReader returnData = new BufferedReader(r);
                    // 有输出且收到回复（退出码为0）则视为网络可用
                    if (returnData.readLine() == null || process.waitFor() != 0)
                        msg.arg1 = -1;
                    else msg.arg1 = 0;
                    returnData.close();
                    r.close();
                } catch (Exception e) {
                    msg.arg1 = -1;
                    e.printStackTrace();
                } finally {
                    // Cleanup and the send sit in finally, so the callback runs whether ping
                    // succeeded, failed or threw.
                    if (process != null) process.destroy();
                    runtime.gc();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public static void isIpAvailable(final String address, final Comparable<Boolean> callback){
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(callback != null){
                    callback.compareTo( msg.arg1 == 0 ? true : false);
                }
            }
        };

        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // -w 3 gives ping a three-second deadline, which limits how long the pool
                    // thread blocks here.
                    Process process = Runtime.getRuntime().exec("ping -c 1 -w 3 " + address);
                    InputStream is = process.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    // All output lines are joined without separators, so the loss summary can be
                    // searched in one string.
                    while ((line = br.readLine()) != null){
                        sb.append(line);
                    }
                    is.close();
                    br.close();
                    // 无输出或100%丢包则视为不可达
                    if (sb.toString().indexOf("100%") != -1 || sb.toString().equals(""))
                        msg.arg1 = -1;
                    else msg.arg1 = 0;
                    if (process != null) {
                        // waitFor runs only after the output has been fully read. The exit code is
                        // not used, so the verdict rests only on the printed text.
                        process.waitFor();
                        process.exitValue();
                        process.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Ping", e.getMessage());
                    msg.arg1 = -1;
                }finally {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    // 将127.0.0.1形式的IP地址转换成十进制整数，格式不正确时返回-1
    public static long iPToInt(String Ip) {
        Ip = Ip.trim();
        // The pattern only checks for four dot-separated groups of one to three digits, so a group
        // such as 999 passes here and is rejected by the range check in the loop.
        if (!Ip.matches("^[0-9]{1,3}[.][0-9]{1,3}[.][0-9]{1,3}[.][0-9]{1,3}$")) return -1;
        String[] ChrStrArr = Ip.split("\\.");
        long result = 0;
        for(int i = 0; i < ChrStrArr.length; i++){
            if(Integer.parseInt(ChrStrArr[i]) > 255 ) return -1;
            result += ((long) Integer.parseInt(ChrStrArr[i])) << (ChrStrArr.length - i - 1)*8;
        }
        return result;
    }

    // 将十进制整数转换成127.0.0.1形式的IP地址，负数返回空字符串
    public static String intToIP(long i) {
        String res = "";
        if(i < 0){
            return new String("");
        }else {
            for (int k = 3; k > 0; k--) {
                // shift takes the values 16777216, 65536 and 256; 1 << 24 still fits in an int
                // before it is widened to long.
                long shift = 1 << (8 * k);
                // Integer division takes off one octet per pass. For 3232235777 the passes give
                // 192, then 168, then 1, leaving 1 for the last octet, so the result is
                // 192.168.1.1. A value of 4294967296 or more gives a first field above 255 rather
                // than an error.
                res += (i / shift) + ".";
                i %= shift;
            }
            res += i;
            return res;
        }
    }

    /**To obtain network information（WIFI\2G,3G,4G） */
    public static class NetworkInformation{

        //Define the singleton class
        private static NetworkInformation networkInformation = null;
        private NetworkInformation(){}
        /**
         * Creates the one shared instance lazily, checking again inside the lock so that two
         * threads racing here still get the same object.
         */
        public static NetworkInformation sharedManager(){
            if(networkInformation == null)
                synchronized (NetworkInformation.class){
                    if(networkInformation == null)
                        networkInformation = new NetworkInformation();
                }
            return networkInformation;
        }

        /**全局上下文
         */
        private Context context;

        /**
         * The context is stored in the shared instance, so whatever context was set last serves
         * every caller.
         */
        public void setContext(Context context){this.context = context;}

        /**
         * Returns NONE when no network is active, WIFI or ETHERNET by transport type, and a
         * generation label for mobile; any other transport type keeps NONE.
         */
        public String getNetworkType() {
            String netType ="NONE";
            ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo= connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) { return netType; }
            else {
                int nType=networkInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType="WIFI";
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    int nSubType=networkInfo.getSubtype();
                    TelephonyManager mTelephony= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // A roaming LTE link is not labelled 4G and falls through to NO DISPLAY. In
                    // the 3G and 2G tests && binds tighter than ||, so the roaming check applies
                    // only to EVDO_0 and CDMA, while UMTS, HSDPA, GPRS and EDGE match even when
                    // roaming.
                    if (nSubType == TelephonyManager.NETWORK_TYPE_LTE && !mTelephony.isNetworkRoaming()) {
                        netType="4G";
                    } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                            || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !mTelephony.isNetworkRoaming()) {
                        netType="3G";
                    } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                            || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                            || nSubType == TelephonyManager.NETWORK_TYPE_CDMA && !mTelephony.isNetworkRoaming()) {
                        netType = "2G";
                    } else {netType = "NO DISPLAY";}
                }else if(nType == ConnectivityManager.TYPE_ETHERNET){
                    netType = "ETHERNET";
                }
            }
            return netType;
        }

        public WifiInfo fetchSSIDInfo() {
            return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        }

        public String getWifiSSID() {
            // getSSID can wrap the name in double quotes, which are stripped here; quote
            // characters inside the name itself are removed as well.
            return fetchSSIDInfo().getSSID().replace("\"", "");
        }

        public String getWifiBSSID(){return fetchSSIDInfo().getBSSID();}

        public String getWifiMacAddress(){return fetchSSIDInfo().getMacAddress();}

        public int getWifiSignalStrength() {return fetchSSIDInfo().getRssi();}

        public String getIPAddress() {
            return getCorrectIPAddress(fetchSSIDInfo().getIpAddress());
        }

        public String getServerAddress() {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Turns Wi-Fi on as a side effect when it is off, then returns the DHCP server address
            // in dotted form.
            if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            return getCorrectIPAddress(dhcpInfo.serverAddress);
        }

        /**determine Hotspot Status
         */
        public HOTSPOT getWifiApState() {
            // 通过反射调用WifiManager的getWifiApState()获取热点状态
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try {
                Method method = mWifiManager.getClass().getMethod("getWifiApState");
                // The reflected call returns an int state. A value outside 10 to 14 makes getType
                // return null, so callers may get null as well as a constant, and any reflection
                // failure maps to WIFI_AP_STATE_FAILED.
                int i = (Integer) method.invoke(mWifiManager);
                return HOTSPOT.getType(i);
            } catch (Exception e) {return HOTSPOT.WIFI_AP_STATE_FAILED; }
        }

        public boolean isApEnabled(){
            if (getWifiApState() == HOTSPOT.WIFI_AP_STATE_ENABLED) return true;
            return false;
        }

        /**get the IP connected to the hotspot
         */
        public ArrayList<String> getConnectedHotIP() {
            ArrayList<String> connectedIP = new ArrayList<String>();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(
                        "/proc/net/arp"));
                String line;
                while ((line = br.readLine()) != null) {
                    // Columns are separated by runs of spaces; any line with at least four fields
                    // counts, and its first field is taken as the IP address.
                    String[] splitted = line.split(" +");
                    if (splitted != null && splitted.length >= 4) {
                        connectedIP.add(splitted[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try { br.close(); } catch (Exception ignored) { }
                }
            }
            // drop the header line of the arp table
            if (!connectedIP.isEmpty()) connectedIP.remove(0);
            return connectedIP;
        }

        //Method that converts the IP address from the int value
        private String getCorrectIPAddress(int ipAddress) {
            // The lowest byte becomes the first octet, so 0x0101A8C0 (16885952) gives 192.168.1.1.
            // Masking with 0xff after each shift keeps negative inputs from producing negative
            // octets.
            return (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "."
                    + (ipAddress >> 24 & 0xff);
        }
    }

    //Hotspot state
    public enum HOTSPOT {
        /**
         * Hotspot disabling
         */
        WIFI_AP_STATE_DISABLING(10),
        /**
         * Hotspot off state
         */
        WIFI_AP_STATE_DISABLED(11),
        /**
         * Hotspot enabling
         */
        WIFI_AP_STATE_ENABLING(12),
        /**
         * Hotspot on state
         */
        WIFI_AP_STATE_ENABLED(13),
        /**
         * Hotspot failed
         */
        WIFI_AP_STATE_FAILED(14);
        private int value;

        public int getValue() {
            return value;
        }

        /**
         * Changing a constant's number affects the whole process, including which constant getType
         * matches.
         */
        public void setValue(int value) {
            this.value = value;
        }

        private HOTSPOT(int value) {
            this.value = value;
        }

        /**
         * Searches the constants in turn by their current value and returns null when none carries
         * i.
         */
        public static HOTSPOT getType(int i) {
            HOTSPOT[] states = HOTSPOT.values();
            for (HOTSPOT state : states) {
                if (state.getValue() == i)
                    return state;
            }
            return null;
        }
    }
}
