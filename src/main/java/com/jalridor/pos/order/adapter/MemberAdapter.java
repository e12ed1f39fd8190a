/*
 * Shows a list of members with striped rows and highlights the row whose memappid matches the
 * hosting activity's currentMemberBean. Tapping a row records the previous and new member ids on
 * whichever dine or order activity is registered in CommonFileds. It then repaints the old
 * highlight back to its stripe colour, highlights the tapped row and passes the member to the
 * activity's showMember. oldView holds the last highlighted row so that a later click can clear
 * it.
 */
package com.jalridor.pos.order.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.MemberResponse.MemberBean;
import com.jalridor.pos.order.SelectMemberActity;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter {
	private SelectMemberActity context;
	private ListView listView;
	/**
	 * This is the same list object the caller passed in; updateData clears and refills it in
	 * place, so a null argument leaves it empty.
	 */
	private ArrayList<MemberBean> beans;

	private int color_E6E6E6;
	private int color_F7F7F7;
	private int color_selected;

	public MemberAdapter(SelectMemberActity context, ListView listView, ArrayList<MemberBean> beans) {
		this.context = context;
		this.listView = listView;
		this.beans = beans;
		Resources resources = context.getResources();
		color_E6E6E6 = resources.getColor(R.color.color_E6E6E6);
		color_F7F7F7 = resources.getColor(R.color.color_F7F7F7);
		color_selected = resources.getColor(R.color.color_FFE9C5);
	}

	public void updateData(ArrayList<MemberBean> beans) {
		this.beans.clear();
		if (beans != null) {
			this.beans.addAll(beans);
		}
		notifyDataSetChanged();
	}

	/**
	 * This is the row last painted with the selected colour, either while binding or on a click.
	 * The next click that changes the member resets it to its stripe colour.
	 */
	private View oldView;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_member_item, null);
			vh = new ViewHolder();
			vh.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
			vh.tv_member_addr = (TextView) convertView.findViewById(R.id.tv_member_addr);
			vh.tv_member_id = (TextView) convertView.findViewById(R.id.tv_member_id);
			vh.tv_member_phone = (TextView) convertView.findViewById(R.id.tv_member_phone);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final MemberBean bean = beans.get(position);
		// A match with the current member overrides the striping. Otherwise even positions get
		// E6E6E6 and odd ones F7F7F7, so position 3 is painted F7F7F7.
		if (context.currentMemberBean != null && bean.memappid == context.currentMemberBean.memappid) {
			convertView.setBackgroundColor(color_selected);
			oldView = convertView;
		} else {
			if (position % 2 == 0) {
				convertView.setBackgroundColor(color_E6E6E6);
			} else {
				convertView.setBackgroundColor(color_F7F7F7);
			}
		}

		// A null or whitespace-only full name falls back to the mobile number.
		if (bean.fullname != null && bean.fullname.trim().length() > 0) {
			vh.tv_member_name.setText(bean.fullname.trim());
		} else {
			CommonUtils.setMsgToTextView(vh.tv_member_name, bean.mobilenum);
		}
		CommonUtils.setMsgToTextView(vh.tv_member_addr, bean.belongings_selfkeep);
		CommonUtils.setMsgToTextView(vh.tv_member_id, bean.member_code);
		CommonUtils.setMsgToTextView(vh.tv_member_phone, bean.mobilenum);


		final View view = convertView;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.setTvSetShowHide(true);
				// The dine activity is checked first, and the order activity only when no dine
				// activity is registered. Ids are recorded only when a member was already
				// selected.
				if(CommonFileds.dineActivity != null){
					if(context.currentMemberBean != null) {
						CommonFileds.dineActivity.oldMemberid = context.currentMemberBean.memappid;
						CommonFileds.dineActivity.currentMemberid = bean.memappid;
						// Tapping the member that is already current just shows it again and skips
						// the repaint below.
						if(bean.memappid == context.currentMemberBean.memappid){
							context.showMember(bean);
							return;
						}
					}
				}else if(CommonFileds.orderActivity != null){
					if(context.currentMemberBean != null) {
						CommonFileds.orderActivity.oldMemberid = context.currentMemberBean.memappid;
						CommonFileds.orderActivity.currentMemberid = bean.memappid;
						if(bean.memappid == context.currentMemberBean.memappid){
							context.showMember(bean);
							return;
						}
					}
				}

				// The previous member's row is reset by its list index if it is visible. oldView
				// is reset using the position the ListView now reports for it, before the tapped
				// row is painted.
				updateItemBG(context.currentMemberBean);
				if (oldView != null) {
					if (listView.getPositionForView(oldView) % 2 == 0) {
						oldView.setBackgroundColor(color_E6E6E6);
					} else {
						oldView.setBackgroundColor(color_F7F7F7);
					}
				}

				view.setBackgroundColor(color_selected);

				context.showMember(bean);
			}
		});

		return convertView;
	}

	private void updateItemBG(MemberBean memberBean) {
		if (memberBean == null) {
			return;
		}
		// indexOf relies on MemberBean equality; a member missing from the list, or scrolled off
		// screen, leaves nothing to repaint.
		int index = beans.indexOf(memberBean);
		if (index == -1) {
			return;
		}
		int firstPosition = listView.getFirstVisiblePosition();
		int lastPosition = listView.getLastVisiblePosition();
		if (index < firstPosition || index > lastPosition) {
			// 不在屏幕中(滚动条下面)
			return;
		}

		// Children are indexed from the first visible row. With first visible position 10 and
		// index 12, child 2 is repainted E6E6E6 because 12 is even.
		View view = listView.getChildAt(index - firstPosition);
		if (view != null) {
			if (index % 2 == 0) {
				view.setBackgroundColor(color_E6E6E6);
			} else {
				view.setBackgroundColor(color_F7F7F7);
			}
		}
	}

	@Override
	public int getCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans == null ? null : beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView tv_member_name;
		public TextView tv_member_addr;
		public TextView tv_member_id;
		public TextView tv_member_phone;
	}


}
