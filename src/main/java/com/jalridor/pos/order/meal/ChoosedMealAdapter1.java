/*
 * Outer RecyclerView adapter for set-meal rule groups. Besides the name, limit, selected text and
 * signed price, each row nests a ChoosedMealInnerAdapter1 list of that group's items. Each view
 * holder builds its own inner RecyclerView and adapter once, and every bind pushes the group's
 * sm_rule_list into that adapter. isTransfer chooses the row layout when holders are created.
 */
package com.jalridor.pos.order.meal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.view.MyRecycleView;

import java.util.ArrayList;

public class ChoosedMealAdapter1 extends RecyclerView.Adapter<ChoosedMealAdapter1.MyViewHolder> {

	private Context context;
	private String str_rmb_flag;

	private ArrayList<DietTypeBean> beans;
	/**
	 * Must be set before the first holder is created, and both layouts must contain rv_inner,
	 * because the holder constructor configures it without a null check.
	 */
	public boolean isTransfer;

	public ChoosedMealAdapter1(Context context, String str_rmb_flag, ArrayList<DietTypeBean> beans) {
		this.context = context;
		this.str_rmb_flag = str_rmb_flag;
		this.beans = beans;
	}

	/**
	 * Refills the list object passed at construction, so that list must be mutable and non-null;
	 * null input clears it.
	 */
	public void updateData(ArrayList<DietTypeBean> beans) {
		if (beans == null) {
			beans = new ArrayList<>();
		}

		this.beans.clear();
		this.beans.addAll(beans);
		notifyDataSetChanged();

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (isTransfer) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_transfer_meal_item, parent, false);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.layout_choosed_meal_item, parent, false);
		}
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		final DietTypeBean bean = beans.get(position);
		holder.tv_name.setText(bean.set_meal_rule_name + context
				.getString(R.string.str_meal_limit, bean.select_max));

		// Null check because findViewById returns null when the inflated layout lacks tv_msg.
		if (holder.tv_msg != null) {
			if (bean.strSelected != null && bean.strSelected.trim().length() > 0) {
				holder.tv_msg.setVisibility(View.VISIBLE);
				holder.tv_msg.setText(CommonUtils.fromHtml("<font color='#3f3f3f'>" + bean.strSelected+ "</font>"));
			} else {
				holder.tv_msg.setVisibility(View.GONE);
			}
		}

		// The sign is printed separately: -1.5 renders as "- ", the currency flag, then 1.5
		// formatted, and 0 renders with "+ ".
		if (bean.priceSelected >= 0d) {
			holder.tv_addPrice.setText("+ " + str_rmb_flag + CommonUtils.doubleToString(bean.priceSelected));
		} else {
			holder.tv_addPrice.setText("- " + str_rmb_flag + CommonUtils
					.doubleToString(Math.abs(bean.priceSelected)));
		}

		// A null sm_rule_list empties the inner adapter.
		if (bean.sm_rule_list != null) {
			// Holders are recycled, so the inner adapter is refilled on every bind; otherwise a
			// reused row would show another group's items.
			holder.mealInnerAdapter.updateData(bean.sm_rule_list);
		} else {
			holder.mealInnerAdapter.updateData(new ArrayList<FoodTypeBean>());
		}

		// The spacer shows under every row except the last.
		if (position == beans.size() - 1) {
			holder.viewBlank.setVisibility(View.GONE);
		} else {
			holder.viewBlank.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return null == beans ? 0 : beans.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public View view;
		public TextView tv_name;
		public TextView tv_msg;
		public TextView tv_addPrice;
		public MyRecycleView rv_inner;
		public View viewBlank;
		/**
		 * One inner adapter per holder, reused across binds; it starts empty and is refilled in
		 * onBindViewHolder.
		 */
		private ChoosedMealInnerAdapter1 mealInnerAdapter;

		public MyViewHolder(View view) {
			super(view);
			this.view = view;
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_msg = (TextView) view.findViewById(R.id.tv_msg);
			tv_addPrice = (TextView) view.findViewById(R.id.tv_addPrice);

			rv_inner = (MyRecycleView) view.findViewById(R.id.rv_inner);

			rv_inner.setLayoutManager(new LinearLayoutManager(context));

			mealInnerAdapter = new ChoosedMealInnerAdapter1(context, str_rmb_flag, new ArrayList<FoodTypeBean>
					());
			rv_inner.setAdapter(mealInnerAdapter);

			viewBlank = view.findViewById(R.id.viewBlank);
		}
	}

}
