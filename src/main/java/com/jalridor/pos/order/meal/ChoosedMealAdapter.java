/*
 * RecyclerView adapter that lists set-meal rule groups. Each row shows the group name with its
 * selection limit, the chosen items as colored HTML text, and a signed price adjustment. The
 * isTransfer flag picks one of two row layouts when views are created, and updateData refreshes
 * the list in place.
 */
package com.jalridor.pos.order.meal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.order.bean.DietTypeBean;

import java.util.ArrayList;

public class ChoosedMealAdapter extends RecyclerView.Adapter<ChoosedMealAdapter.MyViewHolder> {

	private Context context;
	private String str_rmb_flag;

	private ArrayList<DietTypeBean> beans;
	/**
	 * Read only in onCreateViewHolder, so it must be set before rows are created; changing it
	 * later leaves existing holders in the old layout.
	 */
	public boolean isTransfer;

	public ChoosedMealAdapter(Context context, String str_rmb_flag, ArrayList<DietTypeBean> beans) {
		this.context = context;
		this.str_rmb_flag = str_rmb_flag;
		this.beans = beans;
	}

	/**
	 * Copies into the list held since construction rather than swapping references, so that list
	 * must be mutable and non-null; a null argument empties it.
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

		// Guarded because findViewById yields null when the inflated layout has no tv_msg view.
		if (holder.tv_msg != null) {
			if (bean.strSelected != null && bean.strSelected.trim().length() > 0) {
				holder.tv_msg.setVisibility(View.VISIBLE);
				holder.tv_msg.setText(CommonUtils.fromHtml("<font color='#3f3f3f'>" + bean.strSelected + "</font>"));
			} else {
				holder.tv_msg.setVisibility(View.GONE);
			}
		}

		// Zero counts as positive: 0 shows "+ ", the currency flag, then 0 formatted, while -2.5
		// shows "- ", the flag, then 2.5 formatted.
		if (bean.priceSelected >= 0d) {
			holder.tv_addPrice.setText("+ " + str_rmb_flag + CommonUtils.doubleToString(bean.priceSelected));
		} else {
			holder.tv_addPrice.setText("- " + str_rmb_flag + CommonUtils
					.doubleToString(Math.abs(bean.priceSelected)));
		}

		// The spacer is hidden only under the last row, so it separates rows without leaving
		// trailing space.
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
		public View viewBlank;

		public MyViewHolder(View view) {
			super(view);
			this.view = view;
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_msg = (TextView) view.findViewById(R.id.tv_msg);
			tv_addPrice = (TextView) view.findViewById(R.id.tv_addPrice);
			viewBlank = view.findViewById(R.id.viewBlank);
		}
	}

}
