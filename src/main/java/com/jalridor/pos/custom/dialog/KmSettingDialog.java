/*
 * Edits kitchen-display settings: a timeout held in the SessionManager settings map and three
 * switches for debug, split printing and order ring, held as LocalPreference booleans. Each switch
 * writes its preference as soon as it changes. The timeout is loaded when the views are built and
 * written back only on dismiss, falling back to 20 when it is left blank or zero.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.SessionManager;

public class KmSettingDialog extends MyDialog {
	/** 弹出框所依赖的Activity */
	private Activity activity;
	public boolean cancelOnTouch = true;
	private EditText et_timeout;
	private SessionManager sessionManager;
	private Switch switch_sec;
	private Switch switch_tcp_service;
	private Switch switch_search_criteria;
	private Switch switch_auto_print;
	private Switch switch_quick;
	private Switch switch_lock;
	private Switch switch_split_print;
	private Switch switch_is_open_debug;
	private Switch switch_order_ring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_km_setting);
		setView();
		setWindow();

	}

	public KmSettingDialog(Activity activity, SessionManager sessionManager) {
		super(activity);
		this.activity = activity;
		this.sessionManager = sessionManager;
	}

	private void setView() {
		// A missing key gives null, which setText shows as an empty field and dismiss later turns
		// into 20.
		String timeout = sessionManager.getSettingsDetails().get("km_kitchen_time_out");
		et_timeout = (EditText) findViewById(R.id.et_timeout);
		et_timeout.setText(timeout);
		switch_is_open_debug = (Switch)findViewById(R.id.switch_is_open_debug);
		switch_split_print = (Switch)findViewById(R.id.switch_split_print);
		switch_order_ring = (Switch)findViewById(R.id.switch_order_ring);
		switch_is_open_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LocalPreference.getInstance(activity).putBoolean("kitchen_is_open_debug",isChecked);
			}
		});
		// The listener is attached before the stored value is restored, so restoring may fire it;
		// it then only writes back the value just read.
		switch_is_open_debug.setChecked(LocalPreference.getInstance(activity).getBoolean("kitchen_is_open_debug",false));
		switch_split_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				LocalPreference.getInstance(activity).putBoolean("kitchen_split_print",b);
			}
		});
		switch_split_print.setChecked(LocalPreference.getInstance(activity).getBoolean("kitchen_split_print",false));
		switch_order_ring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LocalPreference.getInstance(activity).putBoolean("kitchen_order_ring",isChecked);
			}
		});
		// Order ring defaults to on when never saved, while debug and split printing default to
		// off.
		switch_order_ring.setChecked(LocalPreference.getInstance(activity).getBoolean("kitchen_order_ring",true));
	}
	/**
	 * 设置Window窗口的位置和大小
	 */
	private void setWindow() {
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Half of each screen dimension plus 50 dp; e.g. 1920x1080 gives 960 px + 50 dp wide and
		// 540 px + 50 dp high.
		lp.width = CommonFileds.screenWidth /2 + CommonUtils.dp2px(activity, 50);
		lp.height = CommonFileds.screenHeight /2 + CommonUtils.dp2px(activity, 50);
		window.setAttributes(lp);// 设置外观
		setCanceledOnTouchOutside(cancelOnTouch); // 是否触摸外界取消对话框
		window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
	}

	@Override
	public void dismiss() {
		// Relies on onCreate having run, since et_timeout is looked up only there. Empty,
		// all-space or "0" after trimming become "20"; any other text, such as "00" or " 15 ", is
		// re-read and stored exactly as typed, untrimmed.
		String timeout = et_timeout.getText().toString();
		if(timeout == null || timeout.trim().length() == 0 || timeout.trim().equals("0")){
			timeout = "20";
		}else{
			timeout = et_timeout.getText().toString();
		}
		sessionManager.getSettingsDetails().put("km_kitchen_time_out",timeout);
		super.dismiss();
	}

}
