/*
 * Shows name and value pairs from RmkBean items as "name: value" rows in a RecyclerView. The flag
 * given at construction is fixed for the adapter's life and picks the layout through
 * getItemViewType and onCreateViewHolder. It also picks an optional 15dip bold grey style with
 * small vertical margins, applied in onBindViewHolder. updateData refills the list held since
 * construction in place and redraws.
 */
package com.jalridor.pos.dine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.dinebean.RmkBean;

import java.util.ArrayList;
import java.util.List;

public class RmkNameAdapter extends RecyclerView.Adapter<RmkNameAdapter.MyViewHolder> {
    private Context context;
    private List<RmkBean> items;
    private String flag;
    /**
     * dp2 holds the pixel size CommonUtils.dp2px returns for 1.0f and is the top and bottom margin
     * in the dinechoose style; color_888888 is the text colour for that style.
     */
    private int dp2, color_888888;

    public RmkNameAdapter(Context context, List<RmkBean> items) {
        initVaule(context, items);
    }

    private void initVaule(Context context, List<RmkBean> items) {
        this.context = context;
        this.items = items;
        Resources res = context.getResources();
        color_888888 = res.getColor(R.color.color_888888);
        dp2 = CommonUtils.dp2px(context, 1.0f);
    }

    /**
     * "floatdialog" switches the layout and "dinechoose" switches the text styling. Any other
     * value, or null as with the two-argument constructor, gives the plain layout and style.
     */
    public RmkNameAdapter(Context context, List<RmkBean> items, String flag) {
        initVaule(context, items);
        this.flag = flag;
    }
    public void updateData(ArrayList<RmkBean> altered_items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(altered_items);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Calling equals on the literal keeps a null flag from throwing, and null gives type 1.
        // Every position returns the same type, so all rows of one adapter share one layout.
        if ("floatdialog".equals(flag)) {
            // Floating dialog layout
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        MyViewHolder holder;
        View view = null;
        // Type 0 comes only from the "floatdialog" flag in getItemViewType.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.rmk_name_item_float_dialog, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.rmk_name_item, parent, false);
        }
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        RmkBean itemBean = items.get(position);

        // No branch undoes this style. Since flag is the same for every row of this adapter, each
        // recycled holder needs the same style anyway.
        if ("dinechoose".equals(flag)) {
            holder.tv_field_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            holder.tv_field_name.getPaint().setFakeBoldText(true);
            holder.tv_field_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            holder.tv_field_value.getPaint().setFakeBoldText(true);

            holder.tv_field_name.setTextColor(color_888888);
            holder.tv_field_value.setTextColor(color_888888);
            CommonUtils.margin(holder.ll_rmk_item, 0, dp2, 0, dp2);
        }

        // The separator is added here, so an item named "Size" with value "L" reads "Size: "
        // followed by "L".
        holder.tv_field_name.setText(itemBean.name + ": ");
        holder.tv_field_value.setText(itemBean.value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_field_name, tv_field_value;
        public LinearLayout ll_rmk_item;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_field_name = view.findViewById(R.id.tv_field_name);
            tv_field_value = view.findViewById(R.id.tv_field_value);
            ll_rmk_item = view.findViewById(R.id.ll_rmk_item);
        }
    }
}
