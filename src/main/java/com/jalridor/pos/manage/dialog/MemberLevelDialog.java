/*
 * Shows member levels in a vertical list that can be reordered by long-press dragging. Each drop
 * step swaps entries in the alMemberLevel list given to the constructor, which the adapter also
 * holds, so the caller's list reflects the new order. The inner callback colours the dragged row
 * red with bold white text and restores it when the row is released. Tapping outside the dialog
 * does not close it.
 */
package com.jalridor.pos.manage.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.MemberLevelManageAdapter;
import com.jalridor.pos.manage.bean.MemberLevel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 会员等级列表（可拖拉排序）
 */
public class MemberLevelDialog extends MyDialog{
	
	private ManageActivity context;
	private RecyclerView recyclerView;
	private MemberLevelManageAdapter adapter;
	private ArrayList<MemberLevel.Level> alMemberLevel;
	
	/**
	 * These are pixel margins taken off each side of the screen on pads.
	 */
	private int margin_HORIZONTAL = 100;
	private int margin_VERTICAL = 100;
	
	public MemberLevelDialog(ManageActivity context,ArrayList<MemberLevel.Level> alMemberLevel) {
		super(context);
		this.context = context;
		this.alMemberLevel = alMemberLevel;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_member_level);
		
		initView();
		
		setWindow();
	}
	
	private void initView(){
		recyclerView = (RecyclerView) findViewById(R.id.rv_level);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new MemberLevelManageAdapter(context,alMemberLevel);
		recyclerView.setAdapter(adapter);
		
		//------------------------------------------------------------------------------------拖拉排序
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelper());
		itemTouchHelper.attachToRecyclerView(recyclerView);
	}
	
	private void setWindow(){
		Window dialogWin = this.getWindow();
		dialogWin.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWin.getAttributes();
		lp.width = CommonFileds.screenWidth-margin_HORIZONTAL*2;
		lp.height = CommonFileds.screenHeight-margin_VERTICAL*2;

		// Phones swap the axes. A 720x1280 screen gives width 1280-20=1260 and height 720-40=680,
		// while pads use screenWidth-200 by screenHeight-200.
		if(!CommonFileds.isPad){
			lp.width = CommonFileds.screenHeight-20;
			lp.height = CommonFileds.screenWidth-20*2;
		}

		dialogWin.setAttributes(lp);
		this.setCanceledOnTouchOutside(false);
		dialogWin.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
	}
	
	/**
	 * 显示dialog
	 */
	public void showDialog() {
		if (!CommonUtils.isCanShow(context, this)) {
			return;
		}
    	show();
	}
	
	public class MyItemTouchHelper extends ItemTouchHelper.Callback{

		@Override
		public int getMovementFlags(RecyclerView recyclerView,
									RecyclerView.ViewHolder viewHolder) {
			// Rows may only be dragged up or down. The swipe flags are 0, so onSwiped is never
			// triggered.
			int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			//禁止滑动
			int swipeFlags = 0;

			return makeMovementFlags(dragFlags,swipeFlags);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
							  RecyclerView.ViewHolder target) {
			//得到拖动ViewHolder的position
			int fromPosition = source.getAdapterPosition();
			//得到目标ViewHolder的position
			int toPosition = target.getAdapterPosition();
			//更改
			if (fromPosition < toPosition){
				for (int i=fromPosition; i<toPosition; i++){
					Collections.swap(alMemberLevel,i,i+1);
				}
			}else {
				for (int i=fromPosition; i>toPosition; i--){
					Collections.swap(alMemberLevel,i,i-1);
				}
			}
			//更改UI
			adapter.notifyItemMoved(fromPosition,toPosition);

			// Returning true accepts each step, and this method is called again as the row crosses
			// further items.
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			//禁止滑动
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			// With swiping off, a non-idle state means a drag. The idle call can pass a null
			// holder, so the check also avoids casting null.
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE){
				MemberLevelManageAdapter.ViewHolder myholder=(MemberLevelManageAdapter.ViewHolder)viewHolder;
				viewHolder.itemView.setBackgroundColor(Color.parseColor("#ff0000"));
				myholder.tv_levelName.setTextColor(Color.parseColor("#ffffff"));
				myholder.tv_levelName.setTypeface(Typeface.DEFAULT_BOLD);
			}
			super.onSelectedChanged(viewHolder, actionState);
		}
		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// Called when the drag ends. It resets the row to a white background with black,
			// normal-weight text.
			super.clearView(recyclerView, viewHolder);
			viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
			MemberLevelManageAdapter.ViewHolder  myholder=(MemberLevelManageAdapter.ViewHolder)viewHolder;
			myholder.tv_levelName.setTextColor(Color.parseColor("#000000"));
			myholder.tv_levelName.setTypeface(Typeface.DEFAULT);
		}
	}
}
