/*
 * Shows a meal group's options as rows with minus and plus buttons, where each bean's isdefault
 * holds its chosen quantity. The DietTypeBean's selectCount holds the sum of all quantities, and
 * isAccToRule is true once that sum reaches select_min. The constructor rebuilds the sum from the
 * beans. Each click adjusts one bean and the sum, re-checks the rule, calls
 * mListener.changeMoneyAndBg and rebinds every row.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.vendingmachine.interfaces.RadioMealChildListListener;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SubAndAddMealChildListAdapter extends RecyclerView.Adapter<SubAndAddMealChildListAdapter.SubAndAddMealChildListHolder> {

    private Context context;
    private ArrayList<FoodTypeBean> sm_rule_list;
    private DietTypeBean mealList;
    /**
     * Public and null until assigned. Both button handlers call it directly, so it must be set
     * before the first click.
     */
    public RadioMealChildListListener mListener=null;
    private String baseCurr;

    public SubAndAddMealChildListAdapter(Context context, DietTypeBean mealList, String baseCurr) {
        this.baseCurr = baseCurr;
        this.mealList = mealList;
        this.context = context;
        this.sm_rule_list = mealList.sm_rule_list;
        // Rebuilds the sum from the beans instead of trusting a stored value. For example,
        // quantities 1, 0 and 2 with select_min 2 give selectCount 3 and isAccToRule true. This
        // loop needs sm_rule_list to be non-null.
        mealList.selectCount=0;
        for (FoodTypeBean childBean:sm_rule_list){
            mealList.selectCount+=childBean.isdefault;
        }
        if(mealList.selectCount>=mealList.select_min){
            mealList.isAccToRule=true;
        }else{
            mealList.isAccToRule=false;
        }
    }

    /**
     * Half-up rounding to two decimals (the 4 is BigDecimal.ROUND_HALF_UP). For example, 0.125
     * becomes 0.13.
     */
    public static double getFormatNumber(double paramDouble) {
        return new BigDecimal(paramDouble).setScale(2, 4).doubleValue();
    }
    public static String doubleToString(double d) {
        return String.format("%.2f", new Object[] { Double.valueOf(getFormatNumber(d)) });
    }
    @Override
    public SubAndAddMealChildListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sub_add_meal_list_child_item, null);
        return new SubAndAddMealChildListHolder(view);
    }

    @Override
    public void onBindViewHolder(SubAndAddMealChildListHolder holder, int position) {
        final FoodTypeBean smRuleList = sm_rule_list.get(position);
        // A zero price hides the label, and the text set below stays in the hidden view.
        if (smRuleList.shop_price > 0) {
            holder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
        } else if (smRuleList.shop_price < 0) {
            holder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
        } else {
            holder.tv_meal_child_good_price.setVisibility(View.GONE);
        }
        // An unchosen row shows its unit price in grey. A chosen row shows price times quantity in
        // dark text, so 2.00 with quantity 3 shows "+6.00", and -1.00 with quantity 2 shows
        // "-2.00".
        if (smRuleList.isdefault == 0) {
            if (smRuleList.shop_price < 0) {
                holder.tv_meal_child_good_price.setText("-" + doubleToString(Math.abs(smRuleList.shop_price)));
            } else {
                holder.tv_meal_child_good_price.setText("+" + doubleToString(smRuleList.shop_price));
            }
            holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#9b9b9b"));
        } else {
            if (smRuleList.shop_price < 0) {
                holder.tv_meal_child_good_price.setText("-" + doubleToString(Math.abs(smRuleList.shop_price*smRuleList.isdefault)));
            } else {
                holder.tv_meal_child_good_price.setText("+" + doubleToString(smRuleList.shop_price*smRuleList.isdefault));
            }
            holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
        }
        holder.tv_meal_cart_num.setText("" + smRuleList.isdefault);
        // Plus is drawn disabled on every row once the group total reaches select_max. Minus is
        // drawn disabled only on rows whose own quantity is 0.
        if (mealList.selectCount == mealList.select_max) {
            holder.iv_meal_cart_add.setBackgroundResource(R.drawable.cant_add);
        } else {
            holder.iv_meal_cart_add.setBackgroundResource(R.drawable.meal_add);
        }
        if (smRuleList.isdefault > 0) {
            holder.iv_meal_cart_sub.setBackgroundResource(R.drawable.meal_sub);
        } else {
            holder.iv_meal_cart_sub.setBackgroundResource(R.drawable.cant_sub);
        }
        // Ignores clicks at quantity 0, so neither the bean nor the group total can go negative.
        holder.iv_meal_cart_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smRuleList.isdefault == 0) {
                    return;
                }
                smRuleList.isdefault--;
                mealList.selectCount--;
                // The rule is checked again after every change, so taking a group from 2 down to 1
                // with select_min 2 makes it unmet.
                if(mealList.selectCount>=mealList.select_min){
                    mealList.isAccToRule=true;
                }else{
                    mealList.isAccToRule=false;
                }
                mListener.changeMoneyAndBg();
                notifyDataSetChanged();
            }
        });
        holder.iv_meal_cart_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button is blocked only when the total equals select_max, so each
                // increment stops once selectCount reaches select_max.
                if (mealList.selectCount == mealList.select_max) {
                    return;
                }
                smRuleList.isdefault++;
                mealList.selectCount++;
                if(mealList.selectCount>=mealList.select_min){
                    mealList.isAccToRule=true;
                }else{
                    mealList.isAccToRule=false;
                }
                mListener.changeMoneyAndBg();
                notifyDataSetChanged();
            }
        });

        // Starts as an empty string, so a sell_status that is not listed and not 1 shows as
        // "name()".
        String sale_repertoire="";
        if (smRuleList.sell_status == -1) {
            sale_repertoire=context.getString(R.string.str_sold_out);
        } else if (smRuleList.sell_status == -3) {
            sale_repertoire=context.getString(R.string.str_not_online);
        } else if (smRuleList.sell_status == -2) {
            sale_repertoire=context.getString(R.string.str_be_removed);
        } else if (smRuleList.sell_status == -4) {
            sale_repertoire=context.getString(R.string.str_deleted);
        } else if (smRuleList.sell_status == -6) {
            sale_repertoire=context.getString(R.string.str_inventory_shortage);
        } else if (smRuleList.sell_status == -7) {
            sale_repertoire="無可用輸送帶";
        }
        // Rows not on sale hide both buttons, so their quantity cannot be changed from this row.
        if (smRuleList.sell_status != 1) {
            holder.ll_sub_and_add.setVisibility(View.GONE);
            holder.tv_child_good_name.setText(smRuleList.goods_name + "(" + sale_repertoire + ")");
        } else {
            holder.ll_sub_and_add.setVisibility(View.VISIBLE);
            holder.tv_child_good_name.setText(smRuleList.goods_name);
        }
        // The divider appears only between rows. It is hidden on the last row and whenever the
        // group has one option.
        if (mealList.sm_rule_count == 1) {
            holder.view_line.setVisibility(View.GONE);
        } else {
            if (position == (sm_rule_list.size() - 1)) {
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, but the constructor has already iterated that list.
        if (sm_rule_list == null) {
            return 0;
        } else {
            return sm_rule_list.size();
        }
    }

    class SubAndAddMealChildListHolder extends RecyclerView.ViewHolder {
        TextView tv_child_good_name, tv_meal_child_good_price, tv_meal_cart_num;
        ImageView iv_meal_cart_sub, iv_meal_cart_add;
        View view_line;
        LinearLayout ll_sub_and_add;

        public SubAndAddMealChildListHolder(View itemView) {
            super(itemView);
            tv_child_good_name = itemView.findViewById(R.id.tv_child_good_name);
            tv_meal_child_good_price = itemView.findViewById(R.id.tv_meal_child_good_price);
            iv_meal_cart_sub = itemView.findViewById(R.id.iv_meal_cart_sub);
            tv_meal_cart_num = itemView.findViewById(R.id.tv_meal_cart_num);
            iv_meal_cart_add = itemView.findViewById(R.id.iv_meal_cart_add);
            view_line = itemView.findViewById(R.id.view_line);
            ll_sub_and_add = itemView.findViewById(R.id.ll_sub_and_add);
        }
    }
}
