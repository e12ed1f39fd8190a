/*
 * Lists RmkBean entries for editing in a RecyclerView. Each row has a name label, an EditText
 * filled with the current value, and a warning marker for required entries. The list passed to the
 * constructor is read directly on each bind and by getItemCount.
 */
package com.jalridor.pos.dine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.dine.dinebean.RmkBean;

import java.util.List;

public class RmkNameModifyAdapter extends RecyclerView.Adapter<RmkNameModifyAdapter.MyViewHolder> {
    private Context context;
    private List<RmkBean> items;
    private int dp2, color_888888;

    public RmkNameModifyAdapter(Context context, List<RmkBean> items) {
        initVaule(context, items);
    }

    private void initVaule(Context context, List<RmkBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        MyViewHolder holder;
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.rmk_name_modify_item, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Hiding first matters because holders are reused: a row that showed the warning for a
        // required item must lose it when rebound to an optional one.
        holder.tv_warning.setVisibility(View.GONE);
        RmkBean itemBean = items.get(position);

        int num = itemBean.required;
        holder.tv_field_name.setText(itemBean.name);
        holder.et_field_value.setText(itemBean.value);
        // Only required == 1 shows the warning; 0 or any other value leaves it hidden.
        if (num == 1) {
            holder.tv_warning.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row views once, including the EditText whose text is set from the item's value
     * on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_field_name, tv_warning;
        public EditText et_field_value;
        public LinearLayout ll_rmk_item;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_field_name = view.findViewById(R.id.tv_field_name);
            et_field_value = view.findViewById(R.id.et_field_value);
            ll_rmk_item = view.findViewById(R.id.ll_rmk_item);
            tv_warning = view.findViewById(R.id.tv_warning);
        }
    }
}
