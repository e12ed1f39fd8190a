/*
 * RecyclerView adapter that shows flavor tags as tappable chips; a tap plays the click sound and
 * appends the tag caption to whichever editor built the adapter. One constructor targets a
 * DineChooseFragment. The other takes a dialog, stored as a ModifyPersonRemarkDialog or else cast
 * to BuildQRDialog, so each instance sets exactly one target. Every chip is drawn the same way,
 * with the flag icon hidden and dark text.
 */
package com.jalridor.pos.order.meal;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.BuildQRDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.order.bean.TangShiTag;

import java.util.List;

public class FlavorAdapter extends RecyclerView.Adapter<FlavorAdapter.MyViewHolder> {

	private Context context;

	private List<TangShiTag> items;

	private int color_3F3F3F;
	private int color_FFFFFF;

	private DineChooseFragment dineChooseFragment;
	private ModifyPersonRemarkDialog modifyPersonRemarkDialog;
	private BuildQRDialog buildQRDialog;

	public FlavorAdapter(Context context, List<TangShiTag> items, DineChooseFragment dineChooseFragment) {
		this.context = context;
		this.items = items;
		this.dineChooseFragment = dineChooseFragment;

		Resources resources = context.getResources();
		// Colors are resolved once here rather than on every bind.
		color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
		color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
	}

	public FlavorAdapter(Context context, List<TangShiTag> items, MyDialog dialog) {
		this.context = context;
		this.items = items;

		// Any MyDialog that is not a ModifyPersonRemarkDialog is cast to BuildQRDialog, so passing
		// another subtype throws ClassCastException.
		if (dialog instanceof ModifyPersonRemarkDialog) {
			modifyPersonRemarkDialog = (ModifyPersonRemarkDialog) dialog;
		} else {
			buildQRDialog = (BuildQRDialog) dialog;
		}
		Resources resources = context.getResources();
		color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
		color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.layout_store_common_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		final TangShiTag item = items.get(position);

		setViewStatus(holder, item.isSelect);

		holder.tv.setText(item.tagcaption);

		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.playButtonClickSound(context);
				// Null checks are needed because each constructor leaves the other targets unset.
				if (dineChooseFragment != null) {
					dineChooseFragment.addToEditText(item.tagcaption);
				}

				if (modifyPersonRemarkDialog != null) {
					modifyPersonRemarkDialog.addToEditText(item.tagcaption);
				}

				if (buildQRDialog != null) {
					buildQRDialog.addToEditText(item.tagcaption);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// items must not be null, since its size is read without a guard.
		return items.size();
	}

	/**
	 * Resets every row to the same look, with the flag icon hidden and 3F3F3F text, so recycled
	 * holders carry no leftover styling.
	 */
	private void setViewStatus(MyViewHolder holder, boolean isSelect) {

		holder.iv_flag.setVisibility(View.GONE);
		holder.tv.setTextColor(color_3F3F3F);
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public View view;
		public TextView tv;
		public ImageView iv_flag;
		public TextView tv_count;

		public MyViewHolder(View view) {
			super(view);
			this.view = view;
			tv = (TextView) view.findViewById(R.id.tv);
			iv_flag = (ImageView) view.findViewById(R.id.iv_flag);
			tv_count = (TextView) view.findViewById(R.id.tv_count);
			// The count label is hidden once when the holder is made, and this adapter never shows
			// it again.
			tv_count.setVisibility(View.GONE);
		}
	}

}
