/*
 * Gathers kitchen order items waiting for delayed printing into groups keyed by table_flag_sn. It
 * shows them as a vertical list of short serials and a horizontal row of group cards. The grouping
 * maps live on CommonFileds.kitchenFragment, so groups build up across calls instead of belonging
 * to this dialog. showDialog merges new items into those maps, rebuilds and sorts kitchenGroups,
 * and then shows the dialog. Both adapters read the same kitchenGroups list. Tapping a serial
 * flags its group and scrolls the card row to it.
 */
package com.jalridor.pos.manage.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyDividerItemDecoration;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.kitchenmanagement.KitchenDelayPrintGroupAdapter;
import com.jalridor.pos.kitchenmanagement.KitchenDelayPrintGroupSnAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenDelayPrintGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class KitchenDelayPrintDialog extends MyDialog implements
		View.OnClickListener {
	public ArrayList<KitchenBeanNew> kitchenBeans = new ArrayList<>();
	private Context context;
	/**
	 * This list is cleared and refilled in place, never replaced, so both adapters keep pointing
	 * at the current data.
	 */
	public ArrayList<KitchenDelayPrintGroup> kitchenGroups = new ArrayList<>();
	public KitchenDelayPrintGroupAdapter adapter_kitchen_group ;
	private RecyclerView rv_kitchen_group;
	public KitchenDelayPrintGroupSnAdapter adapter_kitchen_group_sn;
	
	private ImageButton btn_close;
	public TextView tv_time;
	private RecyclerView rv_sn;
	/**
	 * Holds the divider already attached to rv_sn, so that repeated setView calls do not stack
	 * extra dividers.
	 */
	private MyDividerItemDecoration snDivider;

	public KitchenDelayPrintDialog(Context context) {
		super(context);
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_kitchendelayprint);

		initValues();
		setView();
		setWindow();
	}

	/**
	 * Each call builds fresh adapters over kitchenGroups. showDialog calls this again on later
	 * shows so the lists pick up the rebuilt groups.
	 */
	private void setView() {
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(CommonUtils.getCurrentTime("HH:mm"));
		rv_sn = (RecyclerView) findViewById(R.id.rv_sn);
		adapter_kitchen_group_sn = new KitchenDelayPrintGroupSnAdapter(context, kitchenGroups);
		LinearLayoutManager linearLayoutManagerSn = new LinearLayoutManager(context);
		linearLayoutManagerSn.setOrientation(LinearLayoutManager.VERTICAL);
		/**
		 * 分割线
		 */
		MyDividerItemDecoration dividerItemDecoration1 = new MyDividerItemDecoration(context, DividerItemDecoration.VERTICAL);
		Drawable divider = ContextCompat.getDrawable(context, R.drawable.bg_order_divider2);
		dividerItemDecoration1.setDrawable(divider);
		// Only the first call attaches a divider. Later calls build one and drop it.
		if(snDivider == null){
			rv_sn.addItemDecoration(dividerItemDecoration1);
			snDivider = dividerItemDecoration1;
		}
		rv_sn.setLayoutManager(linearLayoutManagerSn);
		rv_sn.setAdapter(adapter_kitchen_group_sn);

		// The listener uses adapter_kitchen_group and rv_kitchen_group, which are only assigned
		// further down. This works because a click can only come after setView returns.
		adapter_kitchen_group_sn.setItemListener(new KitchenDelayPrintGroupSnAdapter.ItemClickListener() {
			@Override
			public void itemClick(KitchenDelayPrintGroup kitchenGroup) {
				Toast.makeText(context, kitchenGroup.short_table_flag_sn+" 被点击", Toast.LENGTH_SHORT).show();
				// 点击sn,高亮并滑动到指定位置
				kitchenGroup.flick = true;
				// indexOf searches the same list the card adapter displays, so the position
				// matches the card shown for this group.
				adapter_kitchen_group.notifyItemChanged(kitchenGroups.indexOf(kitchenGroup));
				rv_kitchen_group.smoothScrollToPosition(kitchenGroups.indexOf(kitchenGroup));
			}
		});

		rv_kitchen_group = (RecyclerView) findViewById(R.id.rv_kitchen_group);
		adapter_kitchen_group = new KitchenDelayPrintGroupAdapter(context, kitchenGroups);
		LinearLayoutManager linearLayoutManagerSnData = new LinearLayoutManager(context);
		linearLayoutManagerSnData.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_kitchen_group.setLayoutManager(linearLayoutManagerSnData);
		rv_kitchen_group.setAdapter(adapter_kitchen_group);


		btn_close.setOnClickListener(KitchenDelayPrintDialog.this);
	}

	/**
	 * The longer screen side becomes the width and the shorter side the height, each at 90%. For
	 * example, 800x1280 gives a 1152x720 window whatever the orientation.
	 */
	private void setWindow() {
		Window dialogWin = this.getWindow();
		dialogWin.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWin.getAttributes();
		int width1 = CommonFileds.screenWidth>CommonFileds.screenHeight?CommonFileds.screenWidth:CommonFileds.screenHeight;
		int height1 = CommonFileds.screenWidth>CommonFileds.screenHeight?CommonFileds.screenHeight:CommonFileds.screenWidth;
		lp.width = width1 * 9/10;
		lp.height = height1 * 9/10;
		dialogWin.setAttributes(lp);
		this.setCanceledOnTouchOutside(true);
		dialogWin.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
	}

	/**
	 * 显示dialog
	 * 
	 */
	public void showDialog(Context context,ArrayList<KitchenBeanNew> kitchenBeansTmp) {
		// Items are merged into the shared maps before the show check, so they are grouped even
		// when the dialog cannot be shown.
		addToKitchenDelayGroup(kitchenBeansTmp);
		if (!CommonUtils.isCanShow(context, this)) {
			return;
		}
		// rv_kitchen_group is still null before the first onCreate, and that first onCreate calls
		// setView itself. The extra call is needed only on later shows.
		if(rv_kitchen_group != null){
			setView();
		}
		// Any exception from show() is printed and swallowed.
		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initValues() {

	}

	/**
	 * Builds the group's multi-line note. Each non-blank field appends its label from
	 * kitchenFragment, the cleaned value and a newline, in a fixed order, and any remark JSON is
	 * appended last.
	 */
	private String getDineMsg(KitchenBeanNew kitchenBean) {
		StringBuffer sb_remarks = new StringBuffer();
		if(kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0){
			sb_remarks.append(CommonFileds.kitchenFragment.str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBean.order_mark) + "\n");
		}
		if(kitchenBean.user_name != null && kitchenBean.user_name.trim().length() > 0){
			sb_remarks.append(CommonFileds.kitchenFragment.str_customer_name+CommonUtils.replaceSpecBlankStr(kitchenBean.user_name) + "\n");
		}
		if(kitchenBean.phone != null && kitchenBean.phone.trim().length() > 0){
			sb_remarks.append(CommonFileds.kitchenFragment.str_customer_phone+CommonUtils.replaceSpecBlankStr(kitchenBean.phone) + "\n");
		}
		if(kitchenBean.eamil != null && kitchenBean.eamil.trim().length() > 0){
			sb_remarks.append(CommonFileds.kitchenFragment.str_email+CommonUtils.replaceSpecBlankStr(kitchenBean.eamil) + "\n");
		}
		
		if(kitchenBean.address != null && kitchenBean.address.trim().length() > 0){
			sb_remarks.append(CommonFileds.kitchenFragment.str_addr+CommonUtils.replaceSpecBlankStr(kitchenBean.address) + "\n");
		}
		if(kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0){
			//取餐时间(只要hh:mm,加上是否今天才能知道)
			String timeTmp = CommonUtils.getIsTodayTime(kitchenBean.meal_pick_up_time);
			
			sb_remarks.append(CommonFileds.kitchenFragment.str_pick_up_time+CommonUtils.replaceSpecBlankStr(timeTmp) + "\n");
		}	
		if(kitchenBean.json_rmkname_arr != null){

			// This parses the JSON into the bean's own rmkname_arr, overwriting that field as a
			// side effect.
			kitchenBean.rmkname_arr = new Gson().fromJson(kitchenBean.json_rmkname_arr, new TypeToken<List<RmkBean>>() {}.getType());

			CommonUtils.getRmkArrStr(sb_remarks, kitchenBean.rmkname_arr, false);

		}	
		return sb_remarks.toString();
	}

	/**
	 * A bean with an unseen table_flag_sn starts a new group. That group takes its table fields
	 * and dine message from this bean alone, so later beans do not change the message. A bean for
	 * an existing group is appended unless its transfer_kitchen_order is already recorded.
	 */
	public void addToKitchenDelayGroup(ArrayList<KitchenBeanNew> kitchenBeansTmp){
		//放入餐点信息
		for(KitchenBeanNew kbn:kitchenBeansTmp){
			KitchenDelayPrintGroup kitchenGroup = CommonFileds.kitchenFragment.hmDelayPrintGroup.get(kbn.table_flag_sn);
			if(kitchenGroup == null){

				KitchenDelayPrintGroup kitchenGroupNew = new KitchenDelayPrintGroup();
				kitchenGroupNew.table_name = kbn.table_name;
				kitchenGroupNew.location = kbn.location;
				kitchenGroupNew.table_flag_sn = kbn.table_flag_sn;
				kitchenGroupNew.short_table_flag_sn = kbn.short_table_flag_sn;
				kitchenGroupNew.dine_msg = getDineMsg(kbn);
				CommonFileds.kitchenFragment.hmDelayPrintGroup.put(kbn.table_flag_sn,kitchenGroupNew);

				kitchenGroupNew.kitchenBeans.add(kbn);
			}else {
				//去重：已在分组中的餐点不再插入
				ListIterator<KitchenBeanNew> it = kitchenGroup.kitchenBeans.listIterator();
				while (it.hasNext()){
					KitchenBeanNew kbn1 = it.next();
					// The lookup map is never cleared here, so keys recorded for other groups or
					// in earlier calls also block insertion.
					CommonFileds.kitchenFragment.hmDelayPrintKitchenBeansForGroup.put(kbn1.transfer_kitchen_order,kbn1.transfer_kitchen_order);
				}
				if(CommonFileds.kitchenFragment.hmDelayPrintKitchenBeansForGroup.get(kbn.transfer_kitchen_order) == null){
					// The iterator has reached the end, so add appends the bean to the group's
					// list.
					it.add(kbn);
				}
			}

		}

		// The list is rebuilt from the map's values and then sorted, so its order does not depend
		// on the map's iteration order, except for ties.
		kitchenGroups.clear();
		Set<Map.Entry<String, KitchenDelayPrintGroup>> entrySet = CommonFileds.kitchenFragment.hmDelayPrintGroup.entrySet();
		Iterator<Map.Entry<String, KitchenDelayPrintGroup>> it = entrySet.iterator();
		while(it.hasNext()){
			Map.Entry<String, KitchenDelayPrintGroup> entry = it.next();
			kitchenGroups.add(entry.getValue());
		}
		Collections.sort(kitchenGroups,comparator);
	}

	/**
	 * Compares short serials as strings, so "10" sorts before "9". Ties return 0, and since
	 * Collections.sort is stable, tied groups keep their map order.
	 */
	Comparator<KitchenDelayPrintGroup> comparator = new Comparator<KitchenDelayPrintGroup>() {
		@Override
		public int compare(KitchenDelayPrintGroup g1, KitchenDelayPrintGroup g2) {
			if(!g1.short_table_flag_sn.equals(g2.short_table_flag_sn)){
				return g1.short_table_flag_sn.compareTo(g2.short_table_flag_sn);
			}
			else {
				return 0;
			}
		}
	};

	/**
	 * The time is read on the calling thread and the text is set through post, so this can be
	 * called off the UI thread. Before setView has run it does nothing.
	 */
	public void setTvTime(){
		final String current_time = CommonUtils.getCurrentTime("HH:mm");
		if(tv_time != null){
			tv_time.post(new Runnable() {
				@Override
				public void run() {
					tv_time.setText(current_time);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close:
				dismiss();
				break;
	}
	}
}
