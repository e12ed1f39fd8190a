/*
 * Shows each CallingMachineIp as one row that reads name followed by the IP in parentheses, and
 * hands the tapped entry to a registered OnIpListener. The adapter keeps the list reference passed
 * to its constructor and reads it on every count and bind, so the owner must notify the adapter
 * after changing that list.
 */
package com.jalridor.pos.managermachine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;

import java.util.List;

public class AllIpDialogAdapter extends RecyclerView.Adapter<AllIpDialogAdapter.ViewHolder> {


    private Context context;
    private List<CallingMachineIp> ipList;

    public AllIpDialogAdapter(Context context, List<CallingMachineIp> ipList) {
        this.context = context;
        this.ipList = ipList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.ip_choose_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        CallingMachineIp callingMachineIp = ipList.get(position);

        holder.tv_name_and_ip.setText(callingMachineIp.pos_name + "(" + callingMachineIp.ip + ")");
        // A fresh listener is set on every bind, replacing the one left by the recycled row's
        // earlier item, so a tap always reports the entry now shown.
        holder.tv_name_and_ip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onIpListener != null) {
                    onIpListener.chooseIp(callingMachineIp);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return ipList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name_and_ip;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name_and_ip = itemView.findViewById(R.id.tv_name_and_ip);
        }
    }

    /**
     * The click handler reads this field when the tap happens, so it may be set before or after
     * rows are bound; until then taps do nothing.
     */
    private OnIpListener onIpListener;

    public void setOnIpListener(OnIpListener onIpListener) {
        this.onIpListener = onIpListener;
    }

    public interface OnIpListener {
        void chooseIp(CallingMachineIp callingMachineIp);
    }
}
