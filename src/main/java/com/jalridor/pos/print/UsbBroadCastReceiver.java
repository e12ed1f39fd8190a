package com.jalridor.pos.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.USBAPI;

/**
 * USB 插拔监听 for the built-in printer driven through PrinterAPI: a plugged device is connected
 * when the printer is not connected yet, an unplugged one disconnects it.
 */
public class UsbBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PrinterAPI printerAPI = PrinterAPI.getInstance();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            if (!printerAPI.isConnect()) {
                printerAPI.connect(new USBAPI(context));
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            if (printerAPI.isConnect()) {
                printerAPI.disconnect();
            }
        }
    }
}
