/*
 * Shows a dialog a quarter of the screen wide that lists USB devices; tapping one hands it to
 * MyPrinter as the USB printer and closes the dialog. updateData can run before or after onCreate,
 * because the adapter shares the dialog's own list.
 */
package com.jalridor.pos.print;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooseUSBDialog extends MyDialog {

    private Context context;
    /**
     * The same list object is given to the adapter, so it is changed in place (clear/addAll) and
     * never reassigned.
     */
    private List<UsbDevice> usbs;
    private ListView listView;
    private USBAdapter usbAdapter;

    public ChooseUSBDialog(Context context) {
        super(context);
        this.context = context;
        usbs = new ArrayList<>();
    }

    public void updateData(List<UsbDevice> addData) {
        usbs.clear();
        usbs.addAll(addData);
        // Before onCreate the adapter is still null; the data waits in usbs and is shown once the
        // adapter is built.
        if (usbAdapter != null) {
            usbAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_usb);
        listView = (ListView) findViewById(R.id.listView);
        usbAdapter = new USBAdapter(context, usbs);
        listView.setAdapter(usbAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes usbs directly because the adapter was built on that same list.
                MyPrinter.getInstance(context).setUSBPrinter(null, usbs.get(position));
                dismiss();
            }
        });
        setWindow();
    }


    public void showDialog() {
        // The dialog is not shown when CommonUtils.isCanShow returns false for this context and
        // dialog.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        show();
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For example, a screen width of 1920 gives a dialog 480 px wide.
        layoutParams.width = CommonFileds.screenWidth / 4;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }
}
