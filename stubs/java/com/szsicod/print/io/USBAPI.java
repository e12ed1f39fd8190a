// Stand-in for the USBAPI class of the szsicod printer SDK: the USB port of the built-in receipt
// printer. The printer is a device, so this only names the port that PrinterAPI.connect is given.
package com.szsicod.print.io;

import android.content.Context;

public class USBAPI {

    public USBAPI(Context context) {
    }
}
