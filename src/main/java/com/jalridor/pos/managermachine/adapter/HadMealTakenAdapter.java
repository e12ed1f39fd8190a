/*
 * Renders WaitNumBean entries as rows with the wait number and a label that reads 已刪除 only when
 * flag equals ManagerMachineActivity.FLAG_DELETED. Two tap targets forward to the WaitNumListener
 * given at construction: the flag area calls showWaitNumSetPopupWindow with the row root, and the
 * number calls doSomeThingWhatCanDo. The list is shared by reference with the owner, who must
 * notify the adapter after changing it.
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

public class HadMealTakenAdapter extends RecyclerView.Adapter<HadMealTakenAdapter.HadMealTakenViewHolder> {

    private Context context;
    private List<WaitNumBean> hadMealTakenList;
    /**
     * Must be non-null, since both click handlers call it directly.
     */
    private WaitNumListener waitNumListener;

    public HadMealTakenAdapter(Context context, List<WaitNumBean> hadMealTakenList, WaitNumListener waitNumListener) {
        this.context = context;
        this.hadMealTakenList = hadMealTakenList;
        this.waitNumListener = waitNumListener;
    }

    @NonNull
    @Override
    public HadMealTakenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hadmealtaken_item, parent, false);
        return new HadMealTakenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HadMealTakenViewHolder holder, int position) {

        // final so the click handlers below can capture the entry of this position.
        final WaitNumBean waitNumBean = hadMealTakenList.get(position);

        // A null flag or any other value clears the label, which also resets text left on a
        // recycled row by an earlier item.
        if (waitNumBean.flag != null && ManagerMachineActivity.FLAG_DELETED.equals(waitNumBean.flag)) {
            holder.tv_flag.setText("已刪除");
        } else {
            holder.tv_flag.setText("");
        }
        holder.tv_wait_num.setText(waitNumBean.wait_num);

        holder.ll_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row root, not the tapped flag area, is passed as the view for the popup
                // call.
                waitNumListener.showWaitNumSetPopupWindow(holder.preparing_main, waitNumBean);
            }
        });

        holder.tv_wait_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new handler replaces the previous one on each bind, so a tap on a recycled row
                // reports the entry now shown.
                waitNumListener.doSomeThingWhatCanDo(waitNumBean);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the shared list on each call, so it matches only after the owner has reported
        // changes.
        return hadMealTakenList.size();
    }

    public class HadMealTakenViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout preparing_main, ll_flag;
        private TextView tv_wait_num, tv_flag;

        public HadMealTakenViewHolder(@NonNull View itemView) {
            super(itemView);
            preparing_main = itemView.findViewById(R.id.preparing_main);
            tv_wait_num = itemView.findViewById(R.id.tv_wait_num);
            ll_flag = itemView.findViewById(R.id.ll_flag);
            tv_flag = itemView.findViewById(R.id.tv_flag);
        }
    }
}
