/*
 * Shows a centered dialog that lists store vouchers in a vertical RecyclerView, so the user can
 * pick some and give them for an order. showDialog stores the order and title, refreshes the
 * heading and clears every selection, then shows the dialog. The adapter gets a reference back to
 * this dialog. Tapping give rebuilds the adapter's selection and passes adapter.alGoodsIdArr and
 * the order to the listener. Any dismissal resets every voucher to unselected with a count of 1
 * and drops the order.
 */
package com.jalridor.pos.manage.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.manage.adapter.StoreVoucherAdapter;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.StoreVoucher;

import java.util.ArrayList;

public class StoreVoucherDialog extends MyDialog implements View.OnClickListener {

	private int margin_HORIZONTAL = 100;
	private int margin_VERTICAL = 100;

	private ImageView iv_close;
	private TextView tv_name;
	private TextView tv_give;
	private RecyclerView recyclerView;
	private Context context;
	private OrderHistoryResponse.OrderBean orderBean;
	private String strTitle;
	private OnListener listener;

	private StoreVoucherAdapter adapter;
	private ArrayList<StoreVoucher> alStoreVoucher;

	private String str_give_preferential = "";

	public StoreVoucherDialog(Context context, ArrayList<StoreVoucher> alStoreVoucher) {
		super(context);
		this.context = context;
		this.alStoreVoucher = alStoreVoucher;

		// Cached here because setMsg falls back to it whenever no usable title was given.
		str_give_preferential = context.getString(R.string.str_give_preferential);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_store_voucher);
		initView();
		setWindow();

	}

	private void initView() {
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_give = (TextView) findViewById(R.id.tv_give);
		recyclerView = (RecyclerView) findViewById(R.id.rv_storeVoucher);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new StoreVoucherAdapter(context, alStoreVoucher);
		// Gives the adapter access to this dialog's public methods, such as showHideGive.
		adapter.dialog = this;
		recyclerView.setAdapter(adapter);

		iv_close.setOnClickListener(this);
		tv_give.setOnClickListener(this);

		// Resets on every dismissal, including the close button, so the next showing starts with
		// nothing selected.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				resetVouchers();
			}
		});

		// On the first showDialog, setMsg ran before show() while tv_name was still null and did
		// nothing, so this call is the one that applies the stored title.
		setMsg();
	}

	private void setWindow() {

		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();

		// Screen size minus a 100 px margin on each side, e.g. 1920x1200 gives 1720x1000.
		params.width = CommonFileds.screenWidth - margin_HORIZONTAL * 2;
		params.height = CommonFileds.screenHeight - margin_VERTICAL * 2;
		// Non-pad devices take width from screenHeight and height from screenWidth, e.g. width 720
		// and height 1280 give a dialog of 1260x680.
		if(!CommonFileds.isPad){
			params.width = CommonFileds.screenHeight - 20;
			params.height = CommonFileds.screenWidth - 40;
		}

		window.setAttributes(params);

		//value is pressed area outside the dialog
		setCanceledOnTouchOutside(false);
		window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// The order is forgotten on each dismissal, so showDialog must supply it again.
		this.orderBean = null;
	}

	/**
	 * A count of 0 hides the give button, and any other value such as 2 shows it.
	 */
	public void showHideGive(int selectNum) {
		if (selectNum == 0){
			tv_give.setVisibility(View.GONE);
		}else{
			tv_give.setVisibility(View.VISIBLE);
		}
	}

	public void showDialog(OrderHistoryResponse.OrderBean orderBean, String strTitle) {
		// When refused, neither the order nor the title is stored.
		if (!CommonUtils.isCanShow(context, this)) {
			return;
		}

		this.orderBean = orderBean;
		this.strTitle = strTitle;
		setMsg();
		show();
	}

	private void setMsg() {
		if (tv_name != null) {

			if (strTitle != null && strTitle.trim().length() > 0) {
				tv_name.setText(strTitle.trim());
			} else {
				tv_name.setText(str_give_preferential);
			}

			resetVouchers();
		}
	}

	public void resetVouchers() {
		// A null item list is skipped, but getSelectVouchers and the redraw still run, so the
		// adapter's selection is rebuilt from the cleared flags.
		if(adapter.getItems() != null){
			for(StoreVoucher s : adapter.getItems()){
				s.isSelect = false;
				s.giveNum = 1;
			}
		}

		adapter.getSelectVouchers();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.iv_close:
				dismiss();
				break;
			case R.id.tv_give:
				// The selection is rebuilt just before use, so the listener gets the current
				// picks. Without a listener the tap does nothing else, and the dialog stays open
				// either way.
				adapter.getSelectVouchers();
				if(listener != null) {
					listener.doGiveUserVoucher(orderBean, adapter.alGoodsIdArr);
				}
				break;
		}
	}

	public void setListener(OnListener listener) {
		this.listener = listener;
	}

	public interface OnListener {
		void doGiveUserVoucher(OrderHistoryResponse.OrderBean orderBean, ArrayList<String> arrayList);
	}
}
