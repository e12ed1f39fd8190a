/*
 * RecyclerView adapter listing tags in a delete dialog with striped row backgrounds; tapping a
 * row's close icon hands that tag and the adapter's flag string to TagDELDialog.doneDelTag.
 */
package com.jalridor.pos.order.meal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.TagDELDialog;
import com.jalridor.pos.order.bean.TangShiTag;

import java.util.List;

public class FlavorDialogAdapter extends RecyclerView.Adapter<FlavorDialogAdapter.MyViewHolder> {

	private Context context;

	private List<TangShiTag> items;

	/**
	 * Passed back unchanged with each delete, so the dialog receives the same flag string given at
	 * construction.
	 */
	private String flag;

	private TagDELDialog dialog;

	public FlavorDialogAdapter(Context context, List<TangShiTag> items, String flag, TagDELDialog dialog) {
		this.context = context;
		this.items = items;
		this.flag = flag;
		this.dialog = dialog;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.layout_tag_del_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		final TangShiTag item = items.get(position);

		// Even positions (0, 2, 4) use the first background and odd ones the other, giving striped
		// rows.
		if (position % 2 == 0) {
			holder.ll_item.setBackgroundResource(R.drawable.search_waimai_item_bg);
		} else {
			holder.ll_item.setBackgroundResource(R.drawable.search_waimai_item_other_bg);
		}

		holder.tv.setText(item.tagcaption);
		// A new listener is attached on each bind and captures the tag shown now, so a recycled
		// row deletes its current tag.
		holder.iv_close_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.playButtonClickSound(context);
				dialog.doneDelTag(item, flag);
			}
		});
	}

	@Override
	public int getItemCount() {
		// items must be non-null, since its size is read without a guard.
		return items.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public View view;
		public TextView tv;
		public RelativeLayout ll_item;
		public ImageView iv_close_tag;

		public MyViewHolder(View view) {
			super(view);
			this.view = view;
			tv = (TextView) view.findViewById(R.id.tv);
			ll_item = (RelativeLayout) view.findViewById(R.id.ll_item);
			iv_close_tag = (ImageView) view.findViewById(R.id.iv_close_tag);
		}
	}

}
