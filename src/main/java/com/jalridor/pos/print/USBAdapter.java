/*
 * Shows a list of USB devices as rows naming each device's manufacturer and product. Rows come
 * from usb_device_item and are recycled, with the row's TextView stored as the view tag so a
 * reused row skips the lookup.
 */
package com.jalridor.pos.print;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;

import java.util.List;

public class USBAdapter extends BaseAdapter {

    private Context context;
    private List<UsbDevice> usbs ;

    public USBAdapter(Context context, List<UsbDevice> usbs) {
        this.context = context;
        // Stores the caller's list itself rather than a copy; getCount and getView read it on
        // every call.
        this.usbs = usbs;
    }

    @Override
    public int getCount() {
        return usbs.size();
    }

    @Override
    public Object getItem(int position) {
        return  usbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.usb_device_item, null);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder = tv_name;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TextView) convertView.getTag();
        }
        UsbDevice usbDevice = usbs.get(position);
        // A null manufacturer or product name prints as "null", for example "null（X）".
        viewHolder.setText(usbDevice.getManufacturerName()+"（"+usbDevice.getProductName()+"）");

        return convertView;
    }
}
