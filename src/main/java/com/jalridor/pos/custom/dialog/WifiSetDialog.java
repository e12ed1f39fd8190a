/*
 * Shows a settings dialog for a network printer. A switch turns network printing on or off, an IP
 * control and a port field hold the printer address, two fields hold ping intervals, and a button
 * connects through the shared MyPrinter. One dialog lives in the static wifiSetDialog: getInstance
 * reuses it and getWifiSetDialog replaces it. showDialog calls show() before touching any view,
 * because show() runs onCreate on first display and onCreate binds the views. The connect type is
 * written to LocalPreference whenever its switch changes; address and intervals are written to
 * SessionManager settings on dismiss.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.IPEditText;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.DeviceConnFactoryManager;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;

public class WifiSetDialog extends MyDialog {

	/**
	 * Shared holder for the dialog. The dismiss listener sets it back to null, so the next
	 * getInstance call builds a new dialog with freshly bound views.
	 */
	public static WifiSetDialog wifiSetDialog = null;// 静态成员对象
	private Context context;

	public Button btn_frontconwifi;

	private TextView tv_frontwifi_help, tv_wifistate;

	private String front_printpaper = "58";

	private SwitchButton sb_frontwifi,sb_noNeed;

	private LinearLayout ll_frontwifi;

	private EditText et_frontip, et_frontport;

	private EditText et_ping_print_normal_sec, et_ping_print_error_sec;

	private IPEditText ipEditText;

	private ImageButton iv_close;// 关闭页面

	/**
	 * "1" selects network printing and any other value turns it off. showDialog and
	 * resetLocalWifiPrinter both refresh it from LocalPreference.
	 */
	private String printer_connect_type = "0";

	private String front_ip = "", front_port = "";
	/**
	 * Static, so it outlives each dialog. Once the "no need" switch sets it to true, every later
	 * showDialog returns without showing anything, and nothing in this class sets it back.
	 */
	public static boolean noNeed = false;

	public boolean needShow;

	private String auto_print = "0";// 是否自动打印

	private String n_print = "1";

	private String kitchen_n_print = "1";

	private String kitchen_print = "0";

	private String post_print_sec = "5";// 推送打印的时间间隔

	private String printer_ping_normal_sec = "45";// 正常情况下ping 打印机的时间间隔

	private String printer_ping_error_sec = "22";// 连接失败的情况下ping 打印机的时间间隔

	private OnListener onListener = null;

	private SessionManager sessionManager;
	private MyPrinter myPrinter;
	private Handler mHandler;

	/**
	 * Private, so instances come only from getInstance or getWifiSetDialog. It shares MyPrinter's
	 * handler and loads the three status strings once.
	 */
	private WifiSetDialog(Context context) {
		super(context);
		this.context = context;
		sessionManager = SessionManager.getInstance(context);
		myPrinter = MyPrinter.getInstance(context);
		mHandler = myPrinter.mHandler;
		helpDialog = new HelpDialog(context, sessionManager);
		str_wifi_printer_connected = context
				.getString(R.string.wifi_printer_connected);
		str_wifi_printer_unconnected = context
				.getString(R.string.wifi_printer_unconnected);

		str_wifi_printer_connect_fail = context
				.getString(R.string.wifi_printer_connect_fail);
	}

	// 单例
	public static WifiSetDialog getInstance(Context context) {
		if (wifiSetDialog == null) {
			wifiSetDialog = new WifiSetDialog(context);
		}
		return wifiSetDialog;
	}

	/**
	 * Unlike getInstance, this always builds a new dialog and drops the previous reference, even
	 * when one exists.
	 */
	public WifiSetDialog getWifiSetDialog(Context context) {
		if (wifiSetDialog != null) {
			wifiSetDialog = null;
		}
		wifiSetDialog = new WifiSetDialog(context);
		return wifiSetDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wifi_settings);
		sb_noNeed= (SwitchButton) findViewById(R.id.sb_noNeed);
		sb_frontwifi = (SwitchButton) findViewById(R.id.sb_frontwifi);
		tv_frontwifi_help = (TextView) findViewById(R.id.tv_frontwifi_help);
		ll_frontwifi = (LinearLayout) findViewById(R.id.ll_frontwifi);

		tv_wifistate = (TextView) findViewById(R.id.tv_wifistate);

		et_ping_print_normal_sec = (EditText) findViewById(R.id.et_ping_print_normal_sec);
		et_ping_print_error_sec = (EditText) findViewById(R.id.et_ping_print_error_sec);

		ipEditText = (IPEditText) findViewById(R.id.ip_et);

		et_frontip = (EditText) findViewById(R.id.et_frontip);
		
		et_frontport = (EditText) findViewById(R.id.et_frontport);

		btn_frontconwifi = (Button) findViewById(R.id.btn_frontconwifi);

		iv_close = (ImageButton) findViewById(R.id.iv_close);
		CommonUtils.setWaterRippleForView(context, btn_frontconwifi);

		setWindow();
	}

	private void setWindow() {
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Tablets get half the screen width, for example 1280 gives 640. Other devices get
		// screenHeight minus 40, for example 720 gives 680.
		lp.width = CommonFileds.screenWidth * 1 / 2;// 定义宽度


		if (!CommonFileds.isPad) {
			lp.width = CommonFileds.screenHeight-40;
		}
		dialogWindow.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);

	}

	public void showDialog() {
		if (!CommonUtils.isCanShow(context,this)) {
			return;
		}

		// 就算弹出这个页面，也不对连接打印机做任何操作
		myPrinter.actionFlag = null;

		// All setup runs only when the context is an Activity that is not finishing. Otherwise
		// nothing is shown.
		if (context instanceof Activity) {
			Activity mActivity = (Activity) context;
			if (mActivity.isFinishing()) {
				return;
			}
			
			// show() must come before the view calls below, since the views are null until
			// onCreate has run.
			if (!noNeed)//打印机设置,无需打印
			{
				show();
			}else {
				return;
			}
			

			if (noNeed) {
				sb_noNeed.setChecked(true);
			} else {
				sb_noNeed.setChecked(false);
			}
			// This listener is attached after setChecked, so setting the starting state does not
			// fire it. Checking the switch dismisses the dialog, and the dismiss listener then
			// saves the fields.
			sb_noNeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						noNeed = true;
						dismiss();
					} else {
						noNeed = false;
					}
				}
			});
			
			
			printer_connect_type = LocalPreference.getInstance(context)
					.getString("printer_connect_type");
			if (printer_connect_type.equals("1")) { // Wifi打印
				sb_frontwifi.setChecked(true);
			} else {
				sb_frontwifi.setChecked(false);
			}
			// As with the switch above, the starting state is set before this listener exists, so
			// opening the dialog does not call resetLocalWifiPrinter. Only a change by the user
			// stores the new type, and resetLocalWifiPrinter then reads it back.
			sb_frontwifi
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								LocalPreference.getInstance(context)
										.putString("printer_connect_type", "1");
							} else {
								LocalPreference.getInstance(context)
										.putString("printer_connect_type", "0");
							}
							resetLocalWifiPrinter();
						}
					});

			tv_frontwifi_help.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			tv_frontwifi_help.getPaint().setAntiAlias(true);

			tv_frontwifi_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					helpDialog.showDialog(CommonFileds.URL_GP_WIFI);
				}
			});

			String frontIp = sessionManager.getSettingsDetails().get("front_ip");
			if (frontIp == null) {
				frontIp = "1.1.1.1";
			}

			ipEditText.setIpToView(frontIp);

			// The status is chosen in three steps. It reads connected if MyPrinter reports
			// success; otherwise unconnected if the IP is still the placeholder; otherwise connect
			// failed.
			if (myPrinter.isWifiSuccess) {
				tv_wifistate.setText(str_wifi_printer_connected);
			} else {
				if (ipEditText.getText()!=null &&  ipEditText.getText().equals("1.1.1.1"))
				{
					tv_wifistate.setText(str_wifi_printer_unconnected);
				}else {
					tv_wifistate.setText(str_wifi_printer_connect_fail);
				}

			}
			// These have no default. If a setting is missing, the field shows whatever the map
			// returns.
			printer_ping_normal_sec = sessionManager.getSettingsDetails().get("printer_ping_normal_sec");
			et_ping_print_normal_sec.setText(printer_ping_normal_sec);
			printer_ping_error_sec = sessionManager.getSettingsDetails().get("printer_ping_error_sec");
			et_ping_print_error_sec.setText(printer_ping_error_sec);

			// Input type 2 is the numeric class. The key listener also allows dots, so only
			// IPv4-style text can be typed.
			et_frontip.setInputType(2);// 设置键盘
			et_frontip.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

			et_frontip.setText(sessionManager.getSettingsDetails().get("front_ip"));

			// 9100 is filled in as the default port when none is saved.
			String frontPort = sessionManager.getSettingsDetails().get("front_port");
			if (frontPort == null) {
				frontPort = "9100";
			}
			et_frontport.setText(frontPort);

			// The dine activity's printer, if that activity exists, is reinitialized first. The
			// connection then uses the IP control's current text and the trimmed port, even if
			// these have not been saved yet.
			btn_frontconwifi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonFileds.dineActivity!=null) {
						CommonFileds.dineActivity.initPrinter();
					}
					String ip = ipEditText.getText();
					String port = et_frontport.getText().toString().trim();
					myPrinter.wifiConn(ip, port);
				}
			});

			iv_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			needShow = false;
			this.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The IP, port and ping intervals are saved on dismiss. An interval is saved only
					// as 1 to 99999, since MyPrinter reads it with Integer.parseInt.
					front_ip = ipEditText.getText();
					if (front_ip != null) {
						sessionManager.putSessionInfoSettings("front_ip", front_ip);
					}
					sessionManager.putSessionInfoSettings("front_port", et_frontport.getText().toString().trim());
					String normalSec = et_ping_print_normal_sec.getText().toString().trim();
					if (normalSec.matches("[1-9][0-9]{0,4}")) {
						sessionManager.putSessionInfoSettings("printer_ping_normal_sec", normalSec);
					}
					String errorSec = et_ping_print_error_sec.getText().toString().trim();
					if (errorSec.matches("[1-9][0-9]{0,4}")) {
						sessionManager.putSessionInfoSettings("printer_ping_error_sec", errorSec);
					}

					// This runs after saving, so the next getInstance creates a new dialog rather
					// than reusing this one.
					wifiSetDialog = null;
				}
			});
			ipEditText.cleaarIpFocus();
			//3秒后尝试一次连接
			if (isPrinterError)
			{
				// When the caller set isPrinterError before showing, a handler clicks the connect
				// button after 3000 ms, which retries the connection once.
				new Handler(){
					@Override
					public void handleMessage(Message msg) {
						btn_frontconwifi.performClick();
					}
				}.sendEmptyMessageDelayed(1,3000);
			}

		}

	}
	private String str_wifi_printer_connected;

	private String str_wifi_printer_unconnected;

	private String str_wifi_printer_connect_fail;
	public boolean isPrinterError;


	/**
	 * Applies the stored connect type. For type "1" it shows the address section, closes port 0 on
	 * the first connection manager if that manager is connected, and reconnects with the saved IP
	 * and port when both exist. Saved values change only on dismiss, so an IP edited in this
	 * session is not used yet. Any other type hides the section and clears actionFlag and the
	 * global network error flag.
	 */
	public void resetLocalWifiPrinter() {
		printer_connect_type = LocalPreference.getInstance(context)
				.getString("printer_connect_type");
		String ip = sessionManager.getSettingsDetails().get("front_ip");
		String port = sessionManager.getSettingsDetails().get( "front_port");
		if (printer_connect_type.equals("1")) {
			// CompoundButton fires its listener only when the state changes. So when this is
			// reached from the switch listener, the switch already holds this state and this call
			// does not recurse.
			sb_frontwifi.setChecked(true);
			ll_frontwifi.setVisibility(View.VISIBLE);

			// Only slot 0 of the manager array is checked. If that slot is null, the port close is
			// skipped.
			DeviceConnFactoryManager mDeviceConnFactoryManagers=DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
			if (mDeviceConnFactoryManagers!=null) {						
				if (mDeviceConnFactoryManagers.getConnState()) {
					DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]
							.closePort(0);
					MyToast.showToastInCenter(context,
							context.getString(R.string.str_disconnect_success));

				}
			}
			if (ip != null && port != null) {
				MyPrinter.getInstance(context).wifiConn(ip, port);
			}

		} else {
			myPrinter.actionFlag = null;
			sb_frontwifi.setChecked(false);
			ll_frontwifi.setVisibility(View.GONE);

			CommonFileds.isPrintWifiErr = false;
		}
	}

	/**
	 * USB打印连接
	 */
	public ChooseUSBDialog usbDialog;

	public MyNewPrinter myNewPrinter;

	public HelpDialog helpDialog;

	/**
	 * Builds a USB chooser dialog and a printer wrapper around it, then hands the wrapper to
	 * MyPrinter so it can choose a USB device.
	 */
	private void initUsbPrinter() {

		usbDialog = new ChooseUSBDialog(context);
		myNewPrinter = new MyNewPrinter(context, usbDialog);

		myPrinter.chooseUSBDevice(myNewPrinter);

	}

	/**
	 * 更新UI的状态
	 */
	public void reFreshWifiStatusView(Object object) {
		ipEditText.getText();

		// The status text depends only on isPrinterError, so callers must set that flag before
		// calling this.
		if (isPrinterError) {
			tv_wifistate.setText(str_wifi_printer_connect_fail);
		} else {
			tv_wifistate.setText(str_wifi_printer_connected);
		}

				new Handler(){
					@Override
					public void handleMessage(Message msg) {
					}
				}.sendEmptyMessageDelayed(1,3000);
	}


	/**
	 * Stores the callback. Its confirm method receives a CheckerBean.
	 */
	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;
	}

	public interface OnListener {
		public void confirm(CheckerBean checkerBean);
	}

}
