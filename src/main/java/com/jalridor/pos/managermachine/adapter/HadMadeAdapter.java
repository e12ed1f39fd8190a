/*
 * Renders WaitNumBean entries as rows with the wait number and a label that reads 已送達 only when
 * flag equals ManagerMachineActivity.FLAG_DELIVERED. Three tap targets all forward to the
 * WaitNumListener given at construction: the flag area opens a popup through
 * showWaitNumSetPopupWindow, the broadcast area calls sendBroadcast, and the number calls
 * doSomeThingWhatCanDo. The adapter changes no state itself; the listener does that work, and the
 * owner must refresh the adapter after the list changes.
 */
package com.jalridor.pos.managermachine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.managermachine.ManagerMachineActivity;
import com.jalridor.pos.managermachine.bean.WaitNumBean;
import com.jalridor.pos.managermachine.interfaces.WaitNumListener;

import java.util.List;

public class HadMadeAdapter extends RecyclerView.Adapter<HadMadeAdapter.HadMadeViewHolder> {


    private Context context;
    private List<WaitNumBean> hadMadeList;
    /**
     * Must be non-null, because every click handler calls it without a check.
     */
    private WaitNumListener waitNumListener;

    public HadMadeAdapter(Context context, List<WaitNumBean> hadMadeList, WaitNumListener waitNumListener) {
        this.context = context;
        this.hadMadeList = hadMadeList;
        this.waitNumListener = waitNumListener;

    }

    @NonNull
    @Override
    public HadMadeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.hadmade_item, parent, false);
        return new HadMadeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HadMadeViewHolder holder, int position) {

        // Declared final so the anonymous click handlers can capture it.
        final WaitNumBean waitNumBean = hadMadeList.get(position);
        //设置单号
        holder.tv_wait_num.setText(waitNumBean.wait_num);


        // A null flag or any other value clears the label. Clearing is needed because a recycled
        // row may still show the label from an earlier item.
        if (waitNumBean.flag != null && ManagerMachineActivity.FLAG_DELIVERED.equals(waitNumBean.flag)) {
            holder.tv_flag.setText("已送達");
        } else {
            holder.tv_flag.setText("");
        }


        holder.ll_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row root preparing_main is passed rather than the tapped ll_flag, so the
                // listener receives the whole row as its view.
                waitNumListener.showWaitNumSetPopupWindow(holder.preparing_main,waitNumBean);
            }
        });

        holder.ll_broadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this adapter's rows have a broadcast target; the other wait-number lists
                // bind just the flag area and the number.
                waitNumListener.sendBroadcast(waitNumBean);
            }
        });

        holder.tv_wait_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitNumListener.doSomeThingWhatCanDo(waitNumBean);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so items added or removed elsewhere
        // appear only after the owner notifies the adapter.
        return hadMadeList.size();
    }

    public class HadMadeViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout preparing_main,ll_flag,ll_broadcast;
        private TextView tv_wait_num,tv_flag;
        public HadMadeViewHolder(@NonNull View itemView) {
            super(itemView);
            preparing_main = itemView.findViewById(R.id.preparing_main);
            ll_broadcast = itemView.findViewById(R.id.ll_broadcast);
            tv_wait_num = itemView.findViewById(R.id.tv_wait_num);
            ll_flag = itemView.findViewById(R.id.ll_flag);
            tv_flag = itemView.findViewById(R.id.tv_flag);
        }
    }

}
