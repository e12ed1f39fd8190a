/*
 * Binds a list of UserPurchase orders to RecyclerView rows, one inflated layout_user_purchase_item
 * per row, with its views held by ViewHolder. The constructor reads two background colours from
 * resources. onBindViewHolder fills each row's text views from the order at that position, stripes
 * rows by position parity and shows missing values as empty text. The list passed to the
 * constructor is kept by reference, so updateData and getItemCount act on that same list object.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.bean.UserPurchase;

import java.util.ArrayList;

public class UserPurchaseAdapter extends RecyclerView.Adapter<UserPurchaseAdapter.ViewHolder> {

	private Context context;
	/**
	 * The caller's own list, not a copy; updateData empties and refills it in place.
	 */
	private ArrayList<UserPurchase> items = null;

	private int color_FFF6E7;
	private int color_FFFFFF;

	private int color_5AA800;
	private int color_BA1F1A;

	public UserPurchaseAdapter(Context context, ArrayList<UserPurchase> items) {
		this.context = context;
		this.items = items;


		color_FFF6E7 = context.getResources().getColor(R.color.color_FFF6E7);
		color_FFFFFF = context.getResources().getColor(R.color.color_FFFFFF);
	}

	/**
	 * Replaces the shown orders with the given ones and redraws every row; the stored list must
	 * not be null here.
	 */
	public void updateData(ArrayList<UserPurchase> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public UserPurchaseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.layout_user_purchase_item, parent, false);
		UserPurchaseAdapter.ViewHolder holder = new UserPurchaseAdapter.ViewHolder(v);
		return holder;
	}

	/**
	 * Returns "" when str is null or only whitespace, otherwise str unchanged, so Html.fromHtml
	 * below always gets a non-null string; e.g. "  " gives "" while " paid " comes back with its
	 * spaces.
	 */
	private String getS(String str) {
		if (str == null || str.trim().length() <= 0) {
			return "";
		}
		return str;
	}

	@Override
	public void onBindViewHolder(UserPurchaseAdapter.ViewHolder holder, int i) {

		final UserPurchase gl = items.get(i);

		// These two defaults are written back into the order object, so after one bind the fields
		// stay "" in the shared list.
		if (gl.storeorder_sn == null) {
			gl.storeorder_sn = "";
		}

		if (gl.pay_success_date == null) {
			gl.pay_success_date = "";
		}

		// Even positions get color_FFF6E7 and odd ones white, e.g. rows 0 and 2 tinted and row 1
		// white; both branches set a colour, so a recycled view never keeps its old stripe.
		if (i % 2 == 0) {
			holder.view.setBackgroundColor(color_FFF6E7);
		} else {
			holder.view.setBackgroundColor(color_FFFFFF);
		}


		// Dine-in details default to empty text and 0 people, so rows whose tangshi_arr is null or
		// has null fields still overwrite values left from a recycled view.
		String table_name = "";
		String user_name = "";
		String phone = "";
		String address = "";
		int people = 0;
		if (gl.tangshi_arr != null) {
			if (gl.tangshi_arr.table_name != null) {
				table_name = gl.tangshi_arr.table_name;
			}
			if (gl.tangshi_arr.user_name != null) {
				user_name = gl.tangshi_arr.user_name;
			}
			if (gl.tangshi_arr.phone != null) {
				phone = gl.tangshi_arr.phone;
			}
			if (gl.tangshi_arr.address != null) {
				address = gl.tangshi_arr.address;
			}
			people = gl.tangshi_arr.people;
		}

		// goods_name_str is rendered as HTML markup rather than as plain text.
		holder.tv_goods_name_str.setText(Html.fromHtml(gl.goods_name_str));

		// Concatenating with "" turns the number into a string; a bare int passed to setText would
		// be read as a string resource id.
		holder.tv_total_price.setText("" + gl.total_price);
		holder.tv_order_type.setText(gl.order_type);
		holder.tv_table_flag_sn.setText(gl.table_flag_sn);
		holder.tv_storeorder_sn.setText(gl.storeorder_sn);
		holder.tv_enterdate.setText(gl.enterdate);
		holder.tv_pay_success_date.setText(gl.pay_success_date);
		holder.tv_pay_name.setText(Html.fromHtml(getS(gl.pay_name)));
		holder.tv_pay_status.setText(Html.fromHtml(getS(gl.pay_status)));

		holder.tv_table_name.setText(table_name);
		holder.tv_user_name.setText(user_name);
		holder.tv_phone.setText(phone);
		// A count of 0 or less shows nothing, e.g. people 0 gives "" and 4 gives "4".
		if (people > 0) {
			holder.tv_people.setText("" + people);
		} else {
			holder.tv_people.setText("");
		}
		holder.tv_address.setText(address);

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Looks up each row's text views once when the row is created, so binding does no view
	 * lookups.
	 */
	final class ViewHolder extends RecyclerView.ViewHolder {
		public View view;
		public View blank;

		public TextView tv_goods_name_str;

		public TextView tv_total_price;
		public TextView tv_order_type;
		public TextView tv_table_name;
		public TextView tv_table_flag_sn;
		public TextView tv_storeorder_sn;
		public TextView tv_enterdate;
		public TextView tv_pay_success_date;
		public TextView tv_pay_name;
		public TextView tv_pay_status;
		public TextView tv_user_name;
		public TextView tv_phone;
		public TextView tv_people;
		public TextView tv_address;

		public ViewHolder(View view) {
			super(view);
			this.view = view;

			tv_goods_name_str = (TextView) view.findViewById(R.id.tv_goods_name_str);

			tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
			tv_order_type = (TextView) view.findViewById(R.id.tv_order_type);
			tv_table_name = (TextView) view.findViewById(R.id.tv_table_name);
			tv_table_flag_sn = (TextView) view.findViewById(R.id.tv_table_flag_sn);
			tv_storeorder_sn = (TextView) view.findViewById(R.id.tv_storeorder_sn);
			tv_enterdate = (TextView) view.findViewById(R.id.tv_enterdate);
			tv_pay_success_date = (TextView) view.findViewById(R.id.tv_pay_success_date);
			tv_pay_name = (TextView) view.findViewById(R.id.tv_pay_name);
			tv_pay_status = (TextView) view.findViewById(R.id.tv_pay_status);
			tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			tv_people = (TextView) view.findViewById(R.id.tv_people);
			tv_address = (TextView) view.findViewById(R.id.tv_address);
		}
	}

}
