/*
 * Shows a meal group's options (FoodTypeBean rows) as radio-style rows with a signed price
 * difference and the item's sale status. Selection lives in the beans themselves (isdefault,
 * count) and in the shared DietTypeBean (selectCount, isAccToRule). Binding reads and also writes
 * that state, and which branch runs depends on select_min, select_max and sm_rule_count. Clicks
 * change the flags, call notifyDataSetChanged so every row is bound again, and in some branches
 * call mListener.changeMoneyAndBg so the host can recompute totals.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.vendingmachine.interfaces.RadioMealChildListListener;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RadioMealChildListAdapter extends RecyclerView.Adapter<RadioMealChildListAdapter.RadioMealChildListHolder> {

    private Context context;
    /**
     * This is the same list object as mealList.sm_rule_list, so flag changes made through it can
     * be seen from the meal bean too.
     */
    private ArrayList<FoodTypeBean> sm_rule_list;
    private DietTypeBean mealList;
    /**
     * Public and null until the host assigns it. It must be set before a click in the optional
     * branch, or before a selected row is bound in the required one-of-many branch, because both
     * call it directly.
     */
    public RadioMealChildListListener mListener=null;
    private String baseCurr;

    public RadioMealChildListAdapter(Context context, DietTypeBean mealList, String baseCurr) {
        this.baseCurr = baseCurr;
        this.mealList = mealList;
        this.context = context;
        this.sm_rule_list = mealList.sm_rule_list;
    }

    /**
     * Rounds half-up to two decimals (the 4 is BigDecimal.ROUND_HALF_UP). For example, 0.125 is
     * exact in binary and becomes 0.13.
     */
    public static double getFormatNumber(double paramDouble) {
        return new BigDecimal(paramDouble).setScale(2, 4).doubleValue();
    }
    /**
     * Rounds first and then pads to two decimals, so 1.5 becomes "1.50" and 0.125 becomes "0.13".
     */
    public static String doubleToString(double d) {
        return String.format("%.2f", new Object[] { Double.valueOf(getFormatNumber(d)) });
    }
    @Override
    public RadioMealChildListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.radio_meal_list_child_item, null);
        return new RadioMealChildListHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioMealChildListHolder holder, int position) {
        // Each click listener below captures this bean, so it acts on the item that was bound to
        // the row at that moment.
        final FoodTypeBean smRuleList = sm_rule_list.get(position);

        //规格价格
        if (smRuleList.shop_price > 0) {
            holder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
            holder.tv_meal_child_good_price.setText("+" + doubleToString(smRuleList.shop_price));
        } else if (smRuleList.shop_price < 0) {
            holder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
            holder.tv_meal_child_good_price.setText("-" + doubleToString(Math.abs(smRuleList.shop_price)));
        } else {
            holder.tv_meal_child_good_price.setVisibility(View.GONE);
        }
        //判断是否默认选中
        if (mealList.select_min >= 1 && mealList.sm_rule_count == 1) {
            holder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
            holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
            smRuleList.isdefault = 1;
            smRuleList.count = 1;
            mealList.selectCount = 1;
            mealList.isAccToRule = true;
        } else if (mealList.select_min == 1 && mealList.select_max == 1 && mealList.sm_rule_count == 1) {
            holder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
            holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
            //单选按钮选中时的处理状态
            smRuleList.isdefault = 1;
            smRuleList.count = 1;
            mealList.selectCount = 1;
            mealList.isAccToRule = true;
        } else if (mealList.select_min == 0 && mealList.select_max == 1) {
            if (smRuleList.isdefault == 1) {
                holder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
                holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
                mealList.selectCount = 1;
            } else {
                holder.iv_radio.setBackgroundResource(R.drawable.radio_selete);
                holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#9b9b9b"));
                // Rows are bound one at a time, so an unselected row scans the whole list before
                // it sets selectCount. This keeps it from resetting the count to 0 when another
                // row is selected.
                mealList.selectCount = 0;
                for (FoodTypeBean childBean : sm_rule_list) {
                    if (childBean.isdefault == 1) {
                        mealList.selectCount = 1;
                    }
                }
            }
            // Picking nothing is allowed here, so the rule is always met.
            mealList.isAccToRule = true;
            // This listener does not check sell_status, because the icon is hidden further down
            // for rows that are not on sale.
            holder.iv_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (smRuleList.isdefault == 1) {
                        smRuleList.isdefault = 0;
                        smRuleList.count = 0;
                    } else {
                        for (FoodTypeBean childBean : sm_rule_list) {
                            childBean.isdefault = 0;
                            childBean.count = 0;
                        }
                        smRuleList.isdefault = 1;
                        smRuleList.count = 1;
                    }
                    notifyDataSetChanged();
                    mListener.changeMoneyAndBg();
                }
            });
            holder.ll_radio_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (smRuleList.sell_status != 1) {
                        return;
                    }
                    if (smRuleList.isdefault == 1) {
                        smRuleList.isdefault = 0;
                        smRuleList.count = 0;
                    } else {
                        for (FoodTypeBean childBean : sm_rule_list) {
                            childBean.isdefault = 0;
                            childBean.count = 0;
                        }
                        smRuleList.isdefault = 1;
                        smRuleList.count = 1;
                    }
                    notifyDataSetChanged();
                    mListener.changeMoneyAndBg();
                }
            });
        } else if (mealList.select_min == 1 && mealList.select_max == 1 && mealList.sm_rule_count > 1) {
            if (smRuleList.isdefault == 1) {
                holder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
                holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
                mealList.isAccToRule = true;
                mealList.selectCount = 1;
                mListener.changeMoneyAndBg();
            } else {
                holder.iv_radio.setBackgroundResource(R.drawable.radio_selete);
                holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#9b9b9b"));
            }
            holder.iv_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (FoodTypeBean childBean : sm_rule_list) {
                        childBean.isdefault = 0;
                    }
                    smRuleList.isdefault = 1;
                    notifyDataSetChanged();
                }
            });
            holder.ll_radio_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (smRuleList.sell_status != 1) {
                        return;
                    }
                    for (FoodTypeBean childBean : sm_rule_list) {
                        childBean.isdefault = 0;
                    }
                    smRuleList.isdefault = 1;
                    notifyDataSetChanged();
                }
            });
        }
        //判断销售状态
        String sale_repertoire;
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
        } else {
            sale_repertoire="";
        }
        // Rows not on sale hide the radio and add the label in parentheses. A status that is not
        // listed shows as "name()".
        if (smRuleList.sell_status != 1) {
            holder.iv_radio.setVisibility(View.GONE);
            holder.tv_child_good_name.setText(smRuleList.goods_name + "(" + sale_repertoire + ")");
        } else {
            holder.iv_radio.setVisibility(View.VISIBLE);
            holder.tv_child_good_name.setText(smRuleList.goods_name);
        }
        // The divider appears only between rows. It is hidden on the last row and whenever the
        // group has a single option.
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
        if (sm_rule_list == null) {
            return 0;
        } else {
            return sm_rule_list.size();
        }
    }

    class RadioMealChildListHolder extends RecyclerView.ViewHolder {
        TextView tv_child_good_name, tv_meal_child_good_price;
        ImageView iv_radio;
        View view_line;
        RelativeLayout ll_radio_item;

        public RadioMealChildListHolder(View itemView) {
            super(itemView);
            tv_child_good_name = itemView.findViewById(R.id.tv_child_good_name);
            tv_meal_child_good_price = itemView.findViewById(R.id.tv_meal_child_good_price);
            iv_radio = itemView.findViewById(R.id.iv_radio);
            view_line = itemView.findViewById(R.id.view_line);
            ll_radio_item = itemView.findViewById(R.id.ll_radio_item);
        }
    }
}
