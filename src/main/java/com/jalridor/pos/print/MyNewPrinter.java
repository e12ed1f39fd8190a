/*
 * Prepares a printer connection off the main thread and then sends printing to a listener once the
 * printer is ready. connectUSBPrinter disconnects the shared PrinterAPI and queues a task on a
 * single-thread executor. For type "2" that task registers a USB attach/detach receiver; for wifi
 * type "1" it calls MyPrinter.attempWifiConn. It then posts a flag message to handler. The handler
 * checks readiness through MyPrinter and queues addPrintTask, which calls toPrint on the QR or
 * normal listener chosen by isPrintQr. The constructor registers this object on the MyPrinter
 * singleton, and setPrintListener gives MyPrinter the same listener for status callbacks.
 */
package com.jalridor.pos.print;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.StatusDescribe;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.USBAPI;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MyNewPrinter
{
    public static final int ATTEMP_WIFICONN = 100;
    private Context context;
    private SessionManager sessionManager;


    private MyPrinter myPrinter;
    public ChooseUSBDialog usbDialog;
    private PrinterAPI mPrinter = PrinterAPI.getInstance();
    /****** usb 的广播 *******/
    private UsbBroadCastReceiver mUsbBroadCastReceiver;
    /**
     * Set by connectUSBPrinter and read both in the handler and when a queued print task runs, to
     * choose qrListener or listener.
     */
    private boolean isPrintQr = false;

    public PrintListener listener;
    public PrintQRListener qrListener;

    /**
     * Values of Message.what handled by handler below.
     */
    public static final int PRINTER_FLAG_ONE = 1;//1代表校验打印机状态
    public static final int PRINTER_FLAG_TWO = 2;//2代表USB打印
    public static final int PRINTER_FLAG_WIFI = 3;//3代表WIFI打印

    /**
     * Created by the no-argument Handler constructor during object construction, so messages run
     * on the Looper of the thread that builds MyNewPrinter, not on the executor thread that posts
     * them.
     */
    public Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            KitchenBeanNew printOrderBean = null;
            try {
                 // A msg.obj that is not a KitchenBeanNew leaves printOrderBean null; an absent
                 // obj is also null.
                 printOrderBean = (KitchenBeanNew) msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what)
            {
                // Runs only when a listener is set. A non-null text from CheakStates is shown and
                // reported as PRINT_STATUS, then printing is skipped even if no status listener
                // exists; null means the printer is fine, and a test print is requested.
                case PRINTER_FLAG_ONE: {
                    if (listener != null) {
                        //校验打印机状态
                        String checkCode = CheakStates();
                        if (checkCode != null) {
                            if (myPrinter.printStatusListener != null) {
                                Log.e("prn",checkCode);
                                MyToast.showToastInCenter(context,checkCode);
                                myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, checkCode);
                            }
                            return;
                        }
                        if (isPrintQr) {
                            if (qrListener != null) {
                                qrListener.toPrint(true, null);
                            }
                        } else {
                            if (listener != null) {
                                listener.toPrint(true, null);
                            }
                        }
                    }
                }
                break;
                case PRINTER_FLAG_TWO: {
                    //检查USB设备是否已经连接成功
                    if (myPrinter.isCanPrint(usbDialog)) {
                        addPrintTask(printOrderBean);
                    } else {
                        myPrinter.chooseUSBDevice(MyNewPrinter.this);
                    }
                }
                break;
                case PRINTER_FLAG_WIFI: {
                    //检查打印机是否已经连接成功
                    if (myPrinter.isCanPrint(usbDialog)) {
                        // Even when isCanPrint passes, the task is queued only in
                        // CONN_STATE_CONNECTED; in any other state nothing happens.
                        if (myPrinter.conn_action_state == DeviceConnFactoryManager.CONN_STATE_CONNECTED)
                        {
                            addPrintTask(printOrderBean);
                        }
                    } else {
                        if (listener != null) {
                            listener.callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS,context.getString(R.string.wifi_printer_connect_fail));
                        }
                    }
                }
                break;
            }
        }
    };
    /**
     * Holds the most recently submitted connection task.
     */
    private Runnable runnable;

    public MyNewPrinter(Context context, ChooseUSBDialog usbDialog) {
        this.context = context;
        this.usbDialog = usbDialog;
        sessionManager = SessionManager.getInstance(context);
        myPrinter = MyPrinter.getInstance(context);
        myPrinter.myNewPrinter  = this;
    }
    /**=========== 初始化打印机设备 ===========*/
    public void connectUSBPrinter(boolean isPrintQr,final KitchenBeanNew printOrderBean)
    {

        this.isPrintQr = isPrintQr;
        // Drops any existing connection before the new attempt.
        if(mPrinter.isConnect())
        {
            mPrinter.disconnect();
            Log.e("AAA","A");
        }
        CommonFileds.manageActivity.getWifiSetDialog(context).needShow = true;
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                String  connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
                /******* 注册 usb 接入广播事件 ********/
                if(connect_type.equals("2"))
                {
                    if (mUsbBroadCastReceiver == null)
                    {
                        IntentFilter usbIntentFilter = new IntentFilter();
                        usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                        usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                        mUsbBroadCastReceiver = new UsbBroadCastReceiver();
                        context.registerReceiver(mUsbBroadCastReceiver, usbIntentFilter);
                    }
                }
                new USBAPI(context);

                Message msg = Message.obtain();
                // Type "1" tries wifi and then posts PRINTER_FLAG_WIFI, and "2" posts
                // PRINTER_FLAG_TWO; any other value posts nothing, so nothing is printed.
                if(connect_type.equals("1"))//WIFI 连接
                {
                    Log.e("AAA","B");
                    myPrinter.attempWifiConn(null);

                    msg.what = PRINTER_FLAG_WIFI;
                    msg.obj = printOrderBean;
                    handler.sendMessage(msg);
                }else if (connect_type.equals("2")){

                    msg.what = PRINTER_FLAG_TWO;
                    msg.obj = printOrderBean;
                    handler.sendMessage(msg);
                }
            }
        };
        // The executor has one thread, so connection tasks run one at a time in the order
        // submitted.
        scheduledExecutorService.execute(runnable);
    }


    /**
     * Field initializers run before the constructor body, so this executor exists before any
     * connect method is called, despite where it is declared.
     */
    final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    /**
     * Registers the USB receiver whatever the connection type. Wifi type tries the given ip and
     * posts no message; any other type posts PRINTER_FLAG_TWO with no obj, so a ready printer gets
     * addPrintTask(null).
     */
    public void connectUSBPrinterWithFlag(final String ip) {
        this.isPrintQr = isPrintQr;
        if (mPrinter.isConnect()) {
            mPrinter.disconnect();
        }
        CommonFileds.manageActivity.getWifiSetDialog(context).needShow = true;
        runnable = new Runnable() {
            @Override
            public void run() {
                /******* 注册 usb 接入广播事件 ********/
                if (mUsbBroadCastReceiver == null) {
                    IntentFilter usbIntentFilter = new IntentFilter();
                    usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                    usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                    mUsbBroadCastReceiver = new UsbBroadCastReceiver();
                    context.registerReceiver(mUsbBroadCastReceiver, usbIntentFilter);
                }
                new USBAPI(context);

                if(LocalPreference.getInstance(context).getString("printer_connect_type").equals("1"))//wifi
                {
                    myPrinter.attempWifiConn(ip);
                }else
                {
                    handler.sendEmptyMessage(PRINTER_FLAG_TWO);
                }
            }
        };
        scheduledExecutorService.execute(runnable);
    }

    public PrinterAPI getLocalPrinter() {
        return mPrinter;
    }

    /**
     * Runs toPrint on ThreadPool, not on the handler thread. isPrintQr is read when the task runs,
     * so a connectUSBPrinter call made before that can change which listener receives it.
     */
    public void addPrintTask(final KitchenBeanNew printOrderBean)
    {
        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run()
            {
                if(isPrintQr)
                {
                    if(qrListener!=null)
                    {
                        qrListener.toPrint(false,printOrderBean);
                    }
                }else {
                    if(listener!=null)
                    {
                        listener.toPrint(false,printOrderBean);
                    }
                }
            }
        });
    }

    /**
     * Both fields get the same listener, so status errors from the PRINTER_FLAG_ONE path reach it;
     * that path does nothing while listener is null.
     */
    public void setPrintListener(PrintListener listener){
        MyPrinter myPrinter = MyPrinter.getInstance(context);
        this.listener = listener;
        myPrinter.printStatusListener = listener;
    }

    public void setPrintQRListener(PrintQRListener listener){
        this.qrListener = listener;
    }




    /**
     * Each step has its own try, so a receiver that was never registered or a failed disconnect
     * does not stop the later steps; all exceptions are swallowed.
     */
    public void unregisterReceiver()
    {
        try {
            context.unregisterReceiver(myPrinter.receiver);
        }catch (Exception e)
        {
        }

        try {
            context.unregisterReceiver(mUsbBroadCastReceiver);
        }catch (Exception e)
        {
        }

        try {
            mPrinter.disconnect();
        }catch (Exception e)
        {
        }
    }

    public interface PrintListener{

        void toPrint(boolean isPrintTest ,final KitchenBeanNew printOrderBean);

        void callBackPrintStatus(final CommonFileds.OPERFLAG flag,final Object msg);
    }

    public interface PrintQRListener{

        void toPrint(boolean isPrintTest ,final KitchenBeanNew printOrderBean);

        void callBackPrintStatus(final CommonFileds.OPERFLAG flag,final Object msg);
    }

    /**
     * StatusDescribe.getStatusDescribe is called first and the static checks are read after it.
     * Later checks overwrite earlier ones, so a paper or print error text replaces the overheat
     * text; null means no problem was found.
     */
    private String CheakStates() {
        String str = null;
        int printerStatus = mPrinter.getStatus();
        StatusDescribe.getStatusDescribe(printerStatus);
        if (StatusDescribe.isOverHead()) {
            str = context.getString(R.string.printer_hot);
        }

        if (StatusDescribe.isPrintError()) {
            str = context.getString(R.string.printer_error);
        }

        if (StatusDescribe.isOutOfPaper() || StatusDescribe.isPaperDone())
        {
            str = context.getString(R.string.printer_error);
        }
        return str;
    }

    /**
     * 开钱箱
     */
    public void openCashBox() {
        // The drawer is opened on ThreadPool only when MyPrinter says the printer can print;
        // otherwise the call does nothing.
        if(myPrinter.isCanPrint(usbDialog)) {
            ThreadPool.getInstantiation().addTask(new Runnable() {
                @Override
                public void run() {
                    myPrinter.openCashBox();
                }
            });
        }
    }
}
