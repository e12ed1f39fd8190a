/*
 * Shows one button per delayed-print group, labelled with the end of its table flag number.
 * Tapping a button highlights it, dims the button tapped before, and schedules a handler message
 * that dims it again after three seconds. The tap also reports the group to the listener set
 * through setItemListener.
 */
package com.jalridor.pos.kitchenmanagement;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.bean.KitchenDelayPrintGroup;

import java.util.ArrayList;

public class KitchenDelayPrintGroupSnAdapter extends RecyclerView.Adapter<KitchenDelayPrintGroupSnAdapter.ViewHolder> {
    private Context context;
    private ArrayList<KitchenDelayPrintGroup> groupItems;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public Button sn;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            sn = view.findViewById(R.id.sn);
        }

    }

    /**
     * Last tapped button; the next tap resets its colour before highlighting its own.
     */
    private Button tempButton;

    public KitchenDelayPrintGroupSnAdapter(Context context, ArrayList<KitchenDelayPrintGroup> groupItems) {
        this.context = context;
        this.groupItems = groupItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_kitchedelayprint_group_sn_item, parent, false);
        ViewHolder groupViewHolder = new ViewHolder(v);
        return groupViewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final KitchenDelayPrintGroup group = groupItems.get(position);
        String sn = null;
        // Takes the last four characters; for example, "TB00123" gives "0123". A flag shorter than
        // four characters, or a null one, throws, and the catch then shows the whole value.
        try {
            sn = group.table_flag_sn.substring(group.table_flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            sn = group.table_flag_sn;
        }
        holder.sn.setText(sn);
        holder.sn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tempButton != null) {
                    tempButton.setTextColor(Color.parseColor("#4F4F4F"));
                }
                tempButton = holder.sn;
                holder.sn.setTextColor(Color.parseColor("#FFC125"));
                Message message = Message.obtain();
                message.obj = holder;
                // The 3000 ms message carries the holder so handleMessage can set this button back
                // to the normal colour.
                handler.sendMessageDelayed(message, 3 * 1000);


                // setItemListener must have been called before the first tap.
                itemClickListener.itemClick(group);
            }
        });
    }

    /**
     * Uses the looper of the thread that creates the adapter. Each message resets the text colour
     * of the button in its holder.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ViewHolder holder = (ViewHolder) msg.obj;
            holder.sn.setTextColor(Color.parseColor("#4F4F4F"));
        }
    };


    @Override
    public int getItemCount() {
        // A null list counts as zero buttons.
        return groupItems == null ? 0 : groupItems.size();
    }

    private ItemClickListener itemClickListener;
    public interface ItemClickListener{
        void itemClick(KitchenDelayPrintGroup group);
    }

    public void setItemListener(ItemClickListener itemClickListener1){
        itemClickListener = itemClickListener1;
    }

}
