/*
 * Inner RecyclerView adapter listing the foods chosen within one set-meal group, each with a
 * selection icon that a tap toggles. Rows with blank selection text hide their text and take no
 * taps. The icon and the taps depend on the shared CommonFileds.dineChooseFragment: at
 * transferKitchenStep 2 the icon is hidden and taps are ignored; otherwise the icon shows only for
 * items whose cartstatus_id is 0.
 */
package com.jalridor.pos.order.meal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.order.bean.FoodTypeBean;

import java.util.ArrayList;

public class ChoosedMealInnerAdapter1 extends RecyclerView.Adapter<ChoosedMealInnerAdapter1.MyViewHolder> {

	private Context context;
	private String str_rmb_flag;

	private ArrayList<FoodTypeBean> item_list;
	public boolean isTransfer;

	public ChoosedMealInnerAdapter1(Context context, String str_rmb_flag, ArrayList<FoodTypeBean>
			item_list) {
		this.context = context;
		this.str_rmb_flag = str_rmb_flag;
		this.item_list = item_list;
	}

	/**
	 * Refills the constructor's list in place, so that list must be mutable; null input empties
	 * it.
	 */
	public void updateData(ArrayList<FoodTypeBean> item_list) {
		if (item_list == null) {
			item_list = new ArrayList<>();
		}
		this.item_list.clear();
		this.item_list.addAll(item_list);
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.layout_transfer_meal_inner_item1, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		final FoodTypeBean bean = item_list.get(position);

		if (holder.tv_msg != null) {
			if (bean.strSelected != null && bean.strSelected.trim().length() > 0) {
				holder.tv_msg.setVisibility(View.VISIBLE);
				holder.tv_msg.setText(CommonUtils.fromHtml("<font color='#3f3f3f'>" + bean.strSelected + "</font>"));

				// The icon image is set on each bind so that a recycled holder does not keep the
				// previous item's state.
				if (bean.isSelected) {
					holder.iv_status.setImageResource(R.drawable.icon_selected);
				} else {
					holder.iv_status.setImageResource(R.drawable.icon_unselected);
				}

				if (CommonFileds.dineChooseFragment != null && CommonFileds.dineChooseFragment
						.transferKitchenStep == 2) {
					holder.iv_status.setVisibility(View.GONE);
				} else {
					// Only items with cartstatus_id 0 show the icon; the tap handler below does
					// not check this value.
					if (bean.cartstatus_id == 0) {
						holder.iv_status.setVisibility(View.VISIBLE);
					} else {
						holder.iv_status.setVisibility(View.GONE);
					}
				}

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (CommonFileds.dineChooseFragment != null
								&& CommonFileds.dineChooseFragment.transferKitchenStep == 2) {
							return;
						}

						// Toggles the bean itself, so the selection is kept in the FoodTypeBean
						// list and survives rebinding; notifyDataSetChanged then redraws all rows.
						bean.isSelected = !bean.isSelected;
						if (bean.isSelected) {
							holder.iv_status.setImageResource(R.drawable.icon_selected);
						} else {
							holder.iv_status.setImageResource(R.drawable.icon_unselected);
						}
						notifyDataSetChanged();
					}
				});
			} else {
				holder.tv_msg.setVisibility(View.GONE);
				// Clearing the listener stops a recycled row from keeping a toggle handler bound
				// to an earlier item.
				holder.itemView.setOnClickListener(null);
			}
		}

	}

	@Override
	public int getItemCount() {
		return null == item_list ? 0 : item_list.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public View view;
		public TextView tv_msg;
		public ImageView iv_status;
		public View viewBlank;

		public MyViewHolder(View view) {
			super(view);
			this.view = view;
			tv_msg = (TextView) view.findViewById(R.id.tv_msg);
			iv_status = (ImageView) view.findViewById(R.id.iv_status);
			viewBlank = view.findViewById(R.id.viewBlank);
		}
	}

}
