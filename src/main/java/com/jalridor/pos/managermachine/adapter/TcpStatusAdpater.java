/*
 * Shows each TCPConnectStatusBean's callingIp as a row. In the default mode its background is
 * chosen from the bean's status; once setAdapterType sets any other value, every row gets the same
 * plain background.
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
import com.jalridor.pos.managermachine.bean.TCPConnectStatusBean;

import java.util.List;

public class TcpStatusAdpater extends RecyclerView.Adapter<TcpStatusAdpater.TCPStautsHolder> {

    private Context context;

    private List<TCPConnectStatusBean> tcpConnectStatusBeans;

    public TcpStatusAdpater(Context context, List<TCPConnectStatusBean> tcpConnectStatusBeans) {
        this.context = context;
        this.tcpConnectStatusBeans = tcpConnectStatusBeans;
    }

    @NonNull
    @Override
    public TCPStautsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tcp_status_item, parent, false);
        return new TCPStautsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TCPStautsHolder holder, int position) {

        // Rows are recycled, so the text and background are set on every bind, with no leftover
        // state from an earlier item.
        final TCPConnectStatusBean bean = tcpConnectStatusBeans.get(position);
        holder.tv_tcp_status.setText(bean.callingIp);

        // For example, mode -1 with status 0 gives bg_red_tcp_status, while status 1 or any other
        // non-zero value gives bg_green_tcp_status. Mode 0 gives bg_ffffff_1 whatever the status.
        if (adapterType == -1) {
            if (bean.status == 0) {
                holder.tv_tcp_status.setBackgroundResource(R.drawable.bg_red_tcp_status);
            } else {
                holder.tv_tcp_status.setBackgroundResource(R.drawable.bg_green_tcp_status);
            }
        } else {
            holder.tv_tcp_status.setBackgroundResource(R.drawable.bg_ffffff_1);
        }

    }

    /**
     * Read only during binding, so call setAdapterType before rows are bound, or refresh the
     * adapter afterwards.
     */
    private int adapterType = -1;
    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    @Override
    public int getItemCount() {
        // Follows the shared list directly, so status updates made elsewhere appear only after the
        // owner notifies the adapter.
        return tcpConnectStatusBeans.size();
    }

    public class TCPStautsHolder extends RecyclerView.ViewHolder {

        private TextView tv_tcp_status;

        public TCPStautsHolder(@NonNull View itemView) {
            super(itemView);
            tv_tcp_status = itemView.findViewById(R.id.tv_tcp_status);
        }
    }
}
