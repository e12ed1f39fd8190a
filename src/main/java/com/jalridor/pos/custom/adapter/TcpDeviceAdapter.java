/*
 * Shows TCP devices in a RecyclerView. Each item has a colored marker, a name and an IP, styled by
 * whether that device's ping succeeded. The item list is kept by reference, so changes the caller
 * makes to it appear after a notify call. Clicking any item hands this adapter to
 * CommonUtils.pingAllTcpDevices.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.managermachine.bean.TcpDeviceIp;

import java.util.ArrayList;

//打印机列表适配器
public class TcpDeviceAdapter extends RecyclerView.Adapter<TcpDeviceAdapter.GridViewHolder>
                        implements View.OnClickListener{

    private Context mContext; //上下文
    private ArrayList<TcpDeviceIp> items;

    /**
     * items may be null, in which case getItemCount reports 0.
     */
    public TcpDeviceAdapter(Context mContext, ArrayList<TcpDeviceIp> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(mContext, R.layout.item_tcp_device, null);
        GridViewHolder gvh = new GridViewHolder(view);
        // The adapter itself is the click listener for every item view, so all items trigger the
        // same action.
        view.setOnClickListener(this);
        return gvh;
    }

    @Override
    public void onBindViewHolder(GridViewHolder gridViewHolder, int i) {
        gridViewHolder.setData(items.get(i));
        // Stores the adapter position on the item view as an Integer tag.
        gridViewHolder.itemView.setTag(i);//添加tag,记录位置
    }

    @Override
    public int getItemCount() {
        return items != null?items.size():0;
    }

    @Override
    public void onClick(View view) {
        CommonUtils.pingAllTcpDevices(this);
    }

    public class GridViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_color, tv_name, tv_ip;

        public GridViewHolder(View itemView) {
            super(itemView);
            tv_color = (TextView) itemView.findViewById(R.id.tv_color);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_ip = (TextView) itemView.findViewById(R.id.tv_ip);
        }

        public void setData(TcpDeviceIp newBean) {
            // A successful ping gives a green marker and green text; a failed one gives a red
            // marker and grey text.
            if(newBean.pingSuccess){
                tv_color.setBackgroundResource(R.drawable.bg_printer_green);
                tv_name.setTextColor(Color.GREEN);
                tv_ip.setTextColor(Color.GREEN);
            }else{
                tv_color.setBackgroundResource(R.drawable.bg_printer_red);
                tv_name.setTextColor(Color.parseColor("#979797"));
                tv_ip.setTextColor(Color.parseColor("#979797"));
            }
            tv_name.setText(newBean.pos_name);
            // The IP is wrapped in full-width parentheses so it reads as a note after the name.
            tv_ip.setText("（"+newBean.ip+"）");
        }
    }

}
