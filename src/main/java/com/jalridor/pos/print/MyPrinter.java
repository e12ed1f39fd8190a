/*
 * Keeps one shared printer connection and sends print data to it; the connection is the
 * DeviceConnFactoryManager entry at index id. A WIFI connect request becomes message 9 on
 * mHandler, which builds a WIFI manager and opens its port as a ThreadPool task. A USB connect
 * picks a matching device, asks for USB permission if needed and opens the port. Connection-state
 * broadcasts received by receiver update isWifiSuccess, the CommonFileds flags and
 * printStatusListener. Several steps depend on call order: isCanPrint supplies the dialog that
 * chooseUSBDevice needs, and printStatusListener must be set before any state change arrives.
 */
package com.jalridor.pos.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.gprinter.command.CpclCommand;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.fragment.manageFra.KitchenFragment;
import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.USBAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyPrinter {
    private static final String TAG = "MyPrinter";
    /**
     * The same action string is used for the PendingIntent in setUSBPrinter and in the receiver's
     * filter, so the user's permission answer comes back to the first case of receiver.
     */
    public final static String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Created on the first getInstance call and reused afterwards; the context passed to later
     * calls is ignored.
     */
    private static MyPrinter myPrinter;
    private UsbManager usbManager;
    private PendingIntent mPermissionIntent;
    /**
     * Index into DeviceConnFactoryManager.getDeviceConnFactoryManagers() used by every send, open
     * and close here; receiver compares it with the id carried by a disconnect broadcast.
     */
    public int id = 0;
    private Context context;
    private IntentFilter filter;
    public String strIp;
    private SessionManager sessionManager;
    /**
     * Started by getConnDeviceInfo for WIFI connections; it reports PING_FAIL or PING_SUCCESS to
     * mHandler.
     */
    public CheckWifiConnThread checkWifiConnThread;
    public final static String ACTION_QUERY_PRINTER_STATE = "action_query_printer_state";
    /**
     * Last state value taken from an "action_connect_state" broadcast, or -1 when the broadcast
     * carried no state.
     */
    public int conn_action_state;
    private ThreadPool threadPool;
    /**
     * Stored by attempWifiConn; receiver resets it to null on failure, on disconnect and on any
     * unknown state.
     */
    public String actionFlag;
    /**
     * Set true on CONNECTED and false on CONNECTING, DISCONNECT and FAILED; attempWifiConn and
     * handler case 1 read it to decide whether to reconnect or prompt.
     */
    public boolean isWifiSuccess;
    private String str_tips13;
    /**
     * Only assigned by isCanPrint, so isCanPrint must run before chooseUSBDevice finds more than
     * one matching device.
     */
    private ChooseUSBDialog usbDialog;
    private String connStatusStr;
    public MyNewPrinter myNewPrinter;
    public String printer_connect_type;

    /**
     * Receives WIFI_STATUS text from showWifiStatus and mHandler; those calls do not check for
     * null, so it must be assigned before the first connection state change.
     */
    public MyNewPrinter.PrintListener printStatusListener;

    /**
     * Matches case 0x10 in mHandler, which shows msg.obj as a centred toast.
     */
    public static final int tip = 0x10;
    //定时器
    ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder(
            "MainActivity_sendContinuity_Timer");
    ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();


    //获取MyPrinter实例
    public static MyPrinter getInstance(Context context) {
        if (myPrinter == null) {
            myPrinter = new MyPrinter(context);
        }
        return myPrinter;
    }

    private MyPrinter(Context context) {
        this.context = context;
        this.sessionManager = SessionManager.getInstance(context);
        str_tips13 = context.getString(R.string.str_tips13);
        // Registering the receiver here means USB permission answers and state broadcasts are
        // handled as soon as the singleton exists.
        initPrinter();
    }

    private void initPrinter() {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_QUERY_PRINTER_STATE);
        filter.addAction("action_connect_state");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Registered on the application context, so the registration is not tied to the lifetime
        // of whatever context was passed to getInstance.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * 判断当前打印机是否已连接
     *
     * @param usbDialog chooseDialog
     * @return 已连接true 未连接false
     */
    public boolean isCanPrint(ChooseUSBDialog usbDialog) {
        // Keeps the dialog for a later chooseUSBDevice call.
        this.usbDialog = usbDialog;
        boolean isOpenPort = false;
        // Returns true only when slot id holds a manager and that manager's getConnState is true;
        // an empty slot counts as not connected.
        DeviceConnFactoryManager deviceConnFactoryManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id];
        if (deviceConnFactoryManager != null) {
            isOpenPort = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState();
        }
        Log.e("AAA", "C  o=" + deviceConnFactoryManager + " | isOpenPort=" + isOpenPort);
        if (deviceConnFactoryManager == null || !isOpenPort) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 打印按照"ESC/POS"方式打印,可用于小票打印机或带撕纸功能的标签机
     * @param command 输入要发送到票据打印机的commond
     */
    public boolean print(EscCommand command) {
        Vector<Byte> datas = command.getCommand();
        boolean result = false;
        // When a kitchen POS is current, the sender waits one second before sending. Both branches
        // send to slot id and return the result of sendDataImmediately.
        if (MyApplication.getInstance().currentKitchenPos != null) {
            SystemClock.sleep(1000);
            result = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
        } else {
            result = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
        }

        return result;
    }

    /**
     * 打印按照"TSC"方式打印,用于标签机
     * @param command 输入要发送打印机的command
     */
    public void print(LabelCommand command) {
        Vector<Byte> datas = command.getCommand();
        // Sends TSC bytes to the same slot; unlike the ESC overload, the send result is dropped.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    /**
     * 打印按照"CPCL"方式打印,用于便携式票据打印机
     * @param command 输入要发送打印机的command
     */
    public void print(CpclCommand command) {
        Vector<Byte> datas = command.getCommand();
        // CPCL bytes go to slot id the same way, and no result is returned.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    /**
     * 打开钱箱
     */
    public void openCashBox() {
        EscCommand command = new EscCommand();
        command.addInitializePrinter();
        command.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        // Goes through print(EscCommand), so the one-second kitchen delay applies to opening the
        // cash box too.
        this.print(command);
    }

    /**
     * wifi连接
     */
    public void attempWifiConn(String actionFlag) {
        // Kept so receiver can clear it when the connection fails or drops.
        this.actionFlag = actionFlag;
        String printer_connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
        String strIp = sessionManager.getSettingsDetails().get("front_ip");
        // When front_ip is missing or blank, a fixed address is used and also put into the map
        // returned by getSettingsDetails.
        if (strIp == null || strIp.trim().length() == 0) {
            strIp = "1000.0.0.0";
            sessionManager.getSettingsDetails().put("front_ip", "1000.0.0.0");
        }
        String strPort = sessionManager.getSettingsDetails().get("front_port");
        // Only connect type "1" goes on to a WIFI connect. With a null flag it reconnects only
        // while isWifiSuccess is false; with a flag it always connects. For example,
        // attempWifiConn(null) after a successful connection does nothing.
        if (printer_connect_type.equals("1")) {
            if (actionFlag == null) {
                if (!isWifiSuccess) {//未连接成功
                    wifiConn(strIp, strPort);
                }
            } else {
                wifiConn(strIp, strPort, actionFlag);
            }
        }
    }

    /**
     * usb连接
     */
    public void chooseUSBDevice(MyNewPrinter myNewPrinter) {
        // The type read here is stored in the field, unlike the local copies read by other
        // methods.
        printer_connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        // With no USB devices at all, the status becomes NO_PRINTER and handler message 1 runs the
        // WIFI-dialog check.
        if (deviceList == null || deviceList.size() == 0) {
            MyToast.showToast(context, str_tips13, 80);
            PrinterNowInfo.getInstance(context).statusCode = PrinterNowInfo.PRINTER_CODE.NO_PRINTER.getValue();
            handler.sendEmptyMessage(1);
            return;
        }
        ArrayList<UsbDevice> usbDevices = new ArrayList<>();
        //遍历发现符合标准的usbDevice
        for (UsbDevice usbDevice : deviceList.values()) {
            // Only devices accepted by PrintUtils.checkUsbDevicePidVid count as printers; a list
            // of only non-matching devices takes the same NO_PRINTER path below.
            boolean bRet = PrintUtils.checkUsbDevicePidVid(usbDevice);
            if (bRet) {
                usbDevices.add(usbDevice);
            }
        }
        if (usbDevices.size() == 0) {
            MyToast.showToast(context, str_tips13, 80);
            PrinterNowInfo.getInstance(context).statusCode = PrinterNowInfo.PRINTER_CODE.NO_PRINTER.getValue();
            handler.sendEmptyMessage(1);
            return;
        }
        //如果只搜索到一个“打印机”，则自动连接，免去选择过程
        else if (usbDevices.size() == 1) {
            // A single match connects at once, and myNewPrinter is passed through for its
            // callback. Two or more matches go to the dialog supplied earlier through isCanPrint.
            MyPrinter.getInstance(context).setUSBPrinter(myNewPrinter, usbDevices.get(0));
            return;
        }
        //更新UsbDevice数据源
        usbDialog.updateData(usbDevices);
        usbDialog.showDialog();
    }


    /**
     * 设置wifi回调状态
     *
     * @param connStatus wifi连接状态
     */
    private void showWifiStatus(int connStatus) {
        // Any state not handled below leaves str empty, and the listener is still called with that
        // empty text.
        String str = "";
        switch (connStatus) {
            case DeviceConnFactoryManager.CONN_STATE_CONNECTING:
                str = context.getString(R.string.wifi_printer_connecting);
                isWifiSuccess=false;
                CommonFileds.isPrintWifiErr = true;
                // Message 1 is sent 7000 ms later. If the connection is still not up by then,
                // handler case 1 may show the WIFI settings dialog.
                handler.sendEmptyMessageDelayed(1, 7 * 1000);
                break;
            case DeviceConnFactoryManager.CONN_STATE_DISCONNECT:
                str = context.getString(R.string.wifi_printer_lost);
                isWifiSuccess=false;
                break;
            case DeviceConnFactoryManager.CONN_STATE_FAILED:
                str = context.getString(R.string.wifi_printer_connect_fail);
                isWifiSuccess = false;
                CommonFileds.isPrintWifiErr = true;
                break;
            case DeviceConnFactoryManager.CONN_STATE_CONNECTED:
                str = context.getString(R.string.wifi_printer_connected);
                isWifiSuccess = true;
                CommonFileds.isPrintWifiErr = false;
                break;
            default:
                break;
        }
        // Calls through getInstance, which returns this same singleton, so the listener used is
        // this object's printStatusListener.
        MyPrinter.getInstance(context).printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS, str);
    }

    /**
     * 更新UI
     */
    public Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x10:
                    String obj= (String) msg.obj;
                    MyToast.showToastInCenter(context,obj);
                    break;
                // printer_ping_error_sec is parsed with Integer.parseInt, so a missing or
                // non-numeric setting throws here. The listener is told only while the status
                // dialog is not showing.
                case CheckWifiConnThread.PING_FAIL://wifi连接失败
                    Log.e(TAG, "wifi connect fail!");
                    connStatusStr=context.getString(R.string.wifi_printer_connect_fail);
                    CommonFileds.KitchenScheduledSec = Integer.parseInt(sessionManager.getSettingsDetails().get("printer_ping_error_sec"));
                    if (!CommonFileds.isPrintWifiStatusDialogShow) {
                        MyPrinter.getInstance(context).printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS, connStatusStr);
                    }
                    CommonFileds.isPrintWifiErr = true;
                    isWifiSuccess = false;
                    MyToast.showToastInCenter(context,context.getString(R.string.disconnect));
                    mHandler.obtainMessage(144).sendToTarget();//连接丢失
                    break;
                // PING_SUCCESS switches KitchenScheduledSec to the normal interval from
                // printer_ping_normal_sec.
                case CheckWifiConnThread.PING_SUCCESS://wifi连接成功
                    Log.e(TAG, "wifi connect success!");
                    connStatusStr=context.getString(R.string.wifi_printer_connected);
                    CommonFileds.KitchenScheduledSec = Integer.parseInt(sessionManager.getSettingsDetails().get("printer_ping_normal_sec"));
                    if (CommonFileds.isPrintWifiErr) {
                        // attempWifiConn(null) only connects while isWifiSuccess is false, and it
                        // is set true only after this call. Setting it first would skip the
                        // reconnect after an earlier error.
                        MyPrinter.getInstance(context).attempWifiConn(null);
                        isWifiSuccess = true;
                    }
                    // Unlike the failure case, the listener is told only while the status dialog
                    // is showing.
                    if (CommonFileds.isPrintWifiStatusDialogShow) {
                        MyPrinter.getInstance(context).printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS, connStatusStr);
                    }
                    CommonFileds.isPrintWifiErr = false;
                    break;
                case 0x12:
                    MyToast.showToastInCenter(context,context.getString(R.string.str_cann_printer));
                    break;
                case 9://发起wifi连接
                    // The field strIp is overwritten with the address being connected. The port is
                    // parsed with Integer.parseInt, so a non-numeric port throws before any
                    // connect.
                    strIp = msg.getData().getString("Ip");
                    String strPort = msg.getData().getString("Port");
                    String flag=msg.getData().getString("flag");
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)//设置连接方式
                            .setIp(strIp)//设置IP地址
                            .setId(id)//设置连接对象的id
                            .setPort(Integer.parseInt(strPort))//设置端口号
                            .setContext(context)
                            .build();
                    // openPort runs as a task on the shared ThreadPool instead of on the handler's
                    // thread; isPrintWifiErr is cleared only when openPort returns true.
                    threadPool = ThreadPool.getInstantiation();
                    threadPool.addSerialTask(new Runnable() {
                        @Override
                        public void run() {
                            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort()) {
                                CommonFileds.isPrintWifiErr=false;
                            }
                        }
                    });
                    break;
                case 8://:请选择小票打印机命令
                    MyToast.showToastInCenter(context,context.getString(R.string.str_choice_printer_command));
                    break;
                case 7://断开已有的打印机连接
                    // Closes the port only when slot id holds a connected manager, so the success
                    // toast appears only after a real disconnect.
                    DeviceConnFactoryManager deviceConnFactoryManager2 = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id];
                    if (deviceConnFactoryManager2 != null && deviceConnFactoryManager2.getConnState()) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
                        MyToast.showToastInCenter(context,context.getString(R.string.str_disconnect_success));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //打印机wifi未连接时弹出wifi设置对话框
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://出现断网情况
                    // Message 1 comes from chooseUSBDevice and from the delayed send in
                    // showWifiStatus.
                    String printer_connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
                    if (CommonFileds.dineActivity != null) {//前台打印机
                        if (printer_connect_type != null && printer_connect_type.equals("1")) {
                            // The WIFI settings dialog opens only for type "1", while not
                            // connected and with no current kitchen POS; it is shown through
                            // manageActivity although the outer check is on dineActivity.
                            if (!isWifiSuccess && MyApplication.getInstance().currentKitchenPos == null) {
                                CommonFileds.manageActivity.showWifiSetDialog();
                            }
                        }
                    } else if (CommonFileds.manageActivity != null && CommonFileds.manageActivity.manageFragment != null) {//后台厨房打印机
                        KitchenFragment kitchenFra= CommonFileds.manageActivity.manageFragment.kitchenFragment;
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 设置usb是否连接成功，成功打开端口
     *
     * @param usbDevice 要连接的usb对象
     */
    public void setUSBPrinter(MyNewPrinter myNewPrinter, UsbDevice usbDevice) {
        // Any open port on slot id is closed first, so the new USB device replaces the old
        // connection.
        closeport();
        if (usbManager.hasPermission(usbDevice)) {
            //有权限，直接连接
            usbConn(usbDevice);
            if (myNewPrinter != null) {
                // myNewPrinter is told only on this path. When permission has to be requested,
                // receiver later calls usbConn but not connectUSBPrinter.
                myNewPrinter.connectUSBPrinter(false, null);
            }
        } else {
            //没有权限，询问用户是否授予权限
            mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            // The answer arrives later as an ACTION_USB_PERMISSION broadcast handled by receiver.
            usbManager.requestPermission(usbDevice, mPermissionIntent);
        }
    }


    /**
     * 关闭端口
     */
    public void closeport() {
        try {
            // The reader is cancelled before the port closes, and mPort is set to null so a second
            // closeport call skips the block. Any exception is printed and swallowed.
            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort != null) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].reader.cancel();
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort.closePort();
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort = null;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 初始usb设备信息  打开端口
     *
     * @param usbDevice usb设备
     */
    private void usbConn(final UsbDevice usbDevice) {
        new DeviceConnFactoryManager.Build()
                .setId(id)
                .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.USB)//设置连接方式
                .setUsbDevice(usbDevice)
                .setContext(context)
                .build();
        // openPort is called on slot id right after build, so this relies on build having placed
        // the new USB manager in that slot.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
    }

    /**
     * 初始wifi设备信息，并打开端口
     *
     * @param strIp   设备ip
     * @param strPort 设备端口号
     */
    public void wifiConn(String strIp, String strPort) {
        System.out.println("strIp --> " + strIp + "\tstrPort --> " + strPort);
        // TextUtils.isEmpty also covers null, so a missing address or port is silently skipped.
        // Posting message 9 makes the build and connect start on mHandler's thread.
        if (!TextUtils.isEmpty(strIp) && !TextUtils.isEmpty(strPort)) {
            Message message=Message.obtain();
            message.what=9;
            Bundle bundle=new Bundle();
            bundle.putString("Ip", strIp);
            bundle.putString("Port", strPort);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }

    //初始wifi设备信息，并附带flag
    public void wifiConn(String strIp, String strPort,String flag) {
        System.out.println("strIp --> " + strIp + "\tstrPort --> " + strPort);
        if (!TextUtils.isEmpty(strIp) && !TextUtils.isEmpty(strPort)) {
            Message message=Message.obtain();
            message.what=9;
            Bundle bundle=new Bundle();
            bundle.putString("Ip", strIp);
            bundle.putString("Port", strPort);
            bundle.putString("flag", flag);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }

    /**
     * @return 返回printer_connect_type  纸张尺寸  和 打印机连接方式
     */
    public String getPrinterConType() {
        // Returns "<type>|<paper size>", with the paper size defaulting to "80". For example, WIFI
        // with no front_printpaper setting gives "w|80". Only type "1" counts as WIFI; every other
        // value takes the USB branch.
        String printer_connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
        String papersize = sessionManager.getSettingsDetails().get("front_printpaper");
        if (papersize == null) {
            papersize = "80";
        }
        String strIp = sessionManager.getSettingsDetails().get("front_ip");
        String strPort = sessionManager.getSettingsDetails().get("front_port");
        String strText="";
        PrinterAPI mPrinterAPI = PrinterAPI.getInstance();
        USBAPI mUSBAPI = new USBAPI(context);
        if (printer_connect_type.equals("1")) {//wifi
            strText = context.getString(R.string.str_printer_wifi);
            strText = "w|" + papersize;
        } else {//usb
            // When PrinterAPI.connect returns 0 through USBAPI, the printer is treated as local
            // and the size is fixed at 58, giving "l|58". Otherwise the result is "u|" plus the
            // paper size.
            if (mPrinterAPI.connect(mUSBAPI) == 0x0000) {
                strText = context.getString(R.string.str_printer_local);
                strText = "l"+ "|58";
            } else {
                strText = context.getString(R.string.str_printer_usb);
                strText = "u|" + papersize;
            }
        }
        return strText;
    }

    public String getConnDeviceInfo() {
        // Returns an empty string when slot id is empty or not connected; otherwise it describes
        // the device by the name of its connection method.
        DeviceConnFactoryManager deviceConnFactoryManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id];
        String disconnectInfo = "";
        if (deviceConnFactoryManager != null && deviceConnFactoryManager.getConnState()) {
            if ("USB".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                disconnectInfo = "USB\n" + "USB Name: " + deviceConnFactoryManager.usbDevice().getDeviceName();
            } else if ("WIFI".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                disconnectInfo = "WIFI\n" + "IP: " + deviceConnFactoryManager.getIp() + "\t" + "Port: " + deviceConnFactoryManager.getPort();
                //启动线程定时获取连接状态 CheckWifiConnThread
                if(checkWifiConnThread==null || checkWifiConnThread.getState()==Thread.State.TERMINATED){
                    checkWifiConnThread=new CheckWifiConnThread(context,deviceConnFactoryManager.getIp(),mHandler);
                }
                try {
                    if(!checkWifiConnThread.isAlive()){
                        checkWifiConnThread.runing = true;
                        checkWifiConnThread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("BLUETOOTH".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                disconnectInfo = "BLUETOOTH\n" + "MacAddress: " + deviceConnFactoryManager.getMacAddress();
            } else if ("SERIAL_PORT".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                disconnectInfo = "SERIAL_PORT\n" + "Path: " + deviceConnFactoryManager.getSerialPortPath() + "\t" + "Baudrate: " + deviceConnFactoryManager.getBaudrate();
            }
        }
        return disconnectInfo;
    }

    public void printerReset() {
        Vector<Byte> datas;
        // 复位打印机
        sendCommand = esc;
        datas = new Vector<Byte>(sendCommand.length);
        for (int i = 0; i < sendCommand.length; i++) {
            datas.add(sendCommand[i]);
        }
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    private byte[] esc = new byte[]{0x1b, 0x40};
    private byte[] sendCommand;


    public interface RelatePrintInterface {
        public void decidePrint(boolean isRePrint, KitchenBeanNew kb);
    }


    //广播监听打印机连接状态及USB设备
    public BroadcastReceiver receiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both USB events and connection-state broadcasts arrive here, on the main thread of
            // the registering application context.
            switch (action){
                case ACTION_USB_PERMISSION:
                        // Locks on the receiver instance, so two permission answers are handled
                        // one after another.
                        synchronized (this) {
                            UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            // When permission is granted, the device is opened. When it is denied,
                            // the denial is logged and no new request is made.
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                //有权限，直接连接
                                if (usbDevice != null) {
                                    usbConn(usbDevice);
                                }
                            } else {
                                if (usbDevice != null) {
                                    Log.e(TAG, "USB permission denied: " + usbDevice.getDeviceName());
                                }
                            }
                        }
                break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    String printer_connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
                    // A newly attached device is connected automatically only when the connect
                    // type is "2". setUSBPrinter closes any current port first and gets no
                    // myNewPrinter to notify.
                    if (printer_connect_type == null || !printer_connect_type.equals("2")) {
                        return;
                    }
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (usbDevice != null) {
                        setUSBPrinter(null, usbDevice);
                    }
                    break;
                case ACTION_QUERY_PRINTER_STATE:
                    break;
                case "action_connect_state":
                    // This local id hides the field, so the disconnect check below compares it
                    // with MyPrinter.this.id. A broadcast without an id gives -1.
                    int id = intent.getIntExtra("id", -1);
                    int state = intent.getIntExtra("state", -1);
                    conn_action_state = state;
                    switch (state) {
                        case DeviceConnFactoryManager.CONN_STATE_FAILED:
                            showWifiStatus(DeviceConnFactoryManager.CONN_STATE_FAILED);
                            CommonFileds.myPrinterStatus= CommonFileds.PRINTER_STATUS.PRINTER_DISCONNECT;
                            actionFlag = null;
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED:
                            // Called for its side effect: on a WIFI connection it starts the ping
                            // thread. The returned description is ignored.
                            getConnDeviceInfo();
                            showWifiStatus(DeviceConnFactoryManager.CONN_STATE_CONNECTED);
                            CommonFileds.myPrinterStatus= CommonFileds.PRINTER_STATUS.PRINTER_CONNECTED;
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTING:
                            showWifiStatus(DeviceConnFactoryManager.CONN_STATE_CONNECTING);
                            CommonFileds.myPrinterStatus= CommonFileds.PRINTER_STATUS.PRINTER_CONNECTTING;
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_DISCONNECT:
                            // The disconnect text is shown only for this object's slot, but
                            // myPrinterStatus and actionFlag are reset for any slot.
                            if(MyPrinter.this.id== id) {
                                Log.e(TAG, "connection is lost");
                                showWifiStatus(DeviceConnFactoryManager.CONN_STATE_DISCONNECT);
                            }
                            CommonFileds.myPrinterStatus= CommonFileds.PRINTER_STATUS.PRINTER_DISCONNECT;
                            actionFlag = null;
                            break;
                        default:
                            actionFlag = null;
                            break;
                    }
                    break;
            }
        }
    };
}
