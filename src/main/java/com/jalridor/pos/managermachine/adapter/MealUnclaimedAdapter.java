/*
 * Renders WaitNumBean entries as rows that show only the wait number, with no flag label. A tap on
 * the flag area calls showWaitNumSetPopupWindow with the row root and the entry, and a tap on the
 * number calls doSomeThingWhatCanDo, both on the WaitNumListener given at construction. The list
 * is kept by reference, so the owner must notify the adapter after changing it.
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
import com.jalridor.pos.managermachine.bean.WaitNumBean;
import com.jalridor.pos.managermachine.interfaces.WaitNumListener;

import java.util.List;

public class MealUnclaimedAdapter extends RecyclerView.Adapter<MealUnclaimedAdapter.MealUnclaimedViewHolder> {


    private Context context;
    private List<WaitNumBean> mealUnclaimedList;
    /**
     * Must be non-null, since both click handlers call it without a check.
     */
    private WaitNumListener waitNumListener;

    public MealUnclaimedAdapter(Context context, List<WaitNumBean> mealUnclaimedList, WaitNumListener waitNumListener) {
        this.context = context;
        this.mealUnclaimedList = mealUnclaimedList;
        this.waitNumListener = waitNumListener;
    }




    @NonNull
    @Override
    public MealUnclaimedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mealunclaimed_item, parent, false);
        return new MealUnclaimedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MealUnclaimedViewHolder holder, int position) {


        // final so the anonymous handlers can capture this position's entry.
        final WaitNumBean waitNumBean = mealUnclaimedList.get(position);
        // Nothing else on the row depends on the entry, so only the number text and the two
        // handlers need resetting when a row is recycled.
        holder.tv_wait_num.setText(waitNumBean.wait_num);

        holder.ll_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes preparing_main, the row root, rather than the tapped ll_flag as the view
                // argument.
                waitNumListener.showWaitNumSetPopupWindow(holder.preparing_main, waitNumBean);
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
        // Reads the shared list on each call, so removals made elsewhere show only after the owner
        // notifies the adapter.
        return mealUnclaimedList.size();
    }

    public class MealUnclaimedViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout preparing_main, ll_flag;
        private TextView tv_wait_num;
        public MealUnclaimedViewHolder(@NonNull View itemView) {
            super(itemView);
            preparing_main = itemView.findViewById(R.id.preparing_main);
            tv_wait_num = itemView.findViewById(R.id.tv_wait_num);
            ll_flag = itemView.findViewById(R.id.ll_flag);
        }
    }
}
