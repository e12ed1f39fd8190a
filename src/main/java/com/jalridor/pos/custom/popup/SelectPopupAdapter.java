/*
 * Binds the selection popup's rows: each item is a bean of one of several known types, from which
 * the row takes a display name and an integer id. The tick icon appears only on a row whose id
 * equals the owning SelectPopupWindow's flag, so every bind reads that flag. The bean list is the
 * same list object the window refills in updateData before calling notifyDataSetChanged.
 */
package com.jalridor.pos.custom.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.bean.AllPayType;
import com.jalridor.pos.manage.bean.MemberLevel;
import com.jalridor.pos.manage.bean.MemberSort;
import com.jalridor.pos.manage.bean.OrderStatusBean;
import com.jalridor.pos.manage.bean.PosBeanF;
import com.jalridor.pos.manage.bean.StatusBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.fragment.manageFra.PosFragment;
import com.jalridor.pos.order.bean.CheckerBean;

import java.util.ArrayList;

public class SelectPopupAdapter extends BaseAdapter {
	private Context context;
	private SelectPopupWindow popupWindow;
	private ArrayList<Object> beans;

	public SelectPopupAdapter(Context context,
                              SelectPopupWindow popupWindow, ArrayList<Object> beans) {
		this.context = context;
		this.popupWindow = popupWindow;
		this.beans = beans;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new row is inflated and its holder stored as the tag only when
		// convertView is null; otherwise the cached holder is reused.
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.layout_select_popup_item, null);
			holder = new ViewHolder();

			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

	    // The instanceof checks run in order, and each branch picks the label field and the id
	    // compared with flag. For example, a StatusBean with status 3 shows its name and is ticked
	    // only when flag is 3.
	    Object bean = beans.get(position);
		if(bean instanceof PosBeanF){
			PosBeanF bean2 = (PosBeanF)bean;
			holder.tv.setText(bean2.pos_name);
			check(holder.iv, bean2.pos_id);
			
		}else if(bean instanceof CheckerBean){
			CheckerBean bean2 = (CheckerBean)bean;
			holder.tv.setText(bean2.cashier_username);
			check(holder.iv, bean2.cashier_userid);
			
		}else if(bean instanceof StatusBean){
			StatusBean bean2 = (StatusBean)bean;
			holder.tv.setText(bean2.name);
			check(holder.iv, bean2.status);
			
		}else if(bean instanceof StoreBean.PrinterMsg){
			StoreBean.PrinterMsg bean2 = (StoreBean.PrinterMsg)bean;
			holder.tv.setText(bean2.printer_name);
			check(holder.iv, bean2.printer_id);
			
		}else if(bean instanceof MemberLevel.Level){
			MemberLevel.Level bean2 = (MemberLevel.Level)bean;
			holder.tv.setText(bean2.memclassname);
			check(holder.iv, bean2.memclass_id);
			
		}else if(bean instanceof OrderStatusBean){
			OrderStatusBean bean2 = (OrderStatusBean)bean;
			holder.tv.setText(bean2.name);
			check(holder.iv, bean2.status);
			
		}else if(bean instanceof MemberSort){
			MemberSort bean2 = (MemberSort)bean;
			holder.tv.setText(bean2.sortName);
			check(holder.iv, bean2.sortValue);
			
		}else if(bean instanceof AllPayType.PayTypeBean){
			AllPayType.PayTypeBean bean2 = (AllPayType.PayTypeBean)bean;
			holder.tv.setText(bean2.pay_name);
			check(holder.iv, bean2.pay_id);
		}else if(bean instanceof PosFragment.PosTypeBean){
			PosFragment.PosTypeBean bean2 = (PosFragment.PosTypeBean)bean;
			holder.tv.setText(bean2.name);
			check(holder.iv, bean2.type);
			
		}else{
			holder.tv.setText(bean.toString());
			// Such rows carry no id, so they never show the tick.
			holder.iv.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Compares the given id with the window's flag. With the default flag of -1, no row is ticked
	 * unless an id is -1. Both branches set visibility because a recycled row keeps the previous
	 * row's state.
	 */
	private void check(View view, int position){
		if (popupWindow.flag == position) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans == null ? null : beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	public class ViewHolder {
		public TextView tv;
		public ImageView iv;
	}
}
