/*
 * Drives delivery of an order's items from vending hardware. It loads the item list from a shared
 * response and writes a fixed polling command to the serial port every three seconds, and dealCmd
 * parses each reply. When the controller reports idle, shipping_instructions picks the next
 * waiting item. Items whose pos_ip matches this device's IP get a serial SHIP command; items for
 * another IP are sent as JSON over a Netty TCP client on port 10888. Serial and TCP replies update
 * each item's vending_status, the list adapter and a local log table. A main-thread Handler runs
 * the UI updates, timeouts and the exit to the main page.
 */
package com.jalridor.pos.vendingmachine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.managermachine.view.MToast;
import com.jalridor.pos.vendingmachine.adapter.Vending_Arr_Adapter;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLog;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderResponse;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStock;
import com.jalridor.pos.vendingmachine.bean.VendingGoodsData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import netclient.NettyTcpClient;
import netclient.listener.MessageStateListener;
import netclient.listener.NettyClientListener;

/**
 * Uses mSerialPort, mOutputStream and the onDataReceived callback from SerialPortActivity.
 * Implements the Netty listener so that replies from the other machine arrive in
 * onMessageResponseClient.
 */
public class ThxWelcomeActivity extends SerialPortActivity implements NettyClientListener<String> {
	private APIService mAPIService;
	private SessionManager sessionManager;
	private String sessionId, userId, language_type;
	public DataBaseHelper dataBaseHelper;
	private TextView tv_thx, tv_void, tv_had_connected;
	private TextView tv_cmd;
	private LinearLayout ll_main, ll_cmd_hid;
	private ImageView iv_cmd_hid;
	private Button btn_tcp, btn_inline, btn_clear;
	private TextView tv_price;
	private RecyclerView rv_goods_take_out;
	private Vending_Arr_Adapter vending_arr_adapter;
	/**
	 * Assigned by reference from CommonFileds.myResponse, so status changes made here are also
	 * seen through that shared response.
	 */
	private List<TangShiVMCreateOrderResponse.Vending_Arr> vending_arr;
	/**
	 * First character of the latest AT status field. It is written into the SHIP command and
	 * decides whether error source '1' counts as success.
	 */
	public String currentBoxType = "T";
	/**
	 * Counts items reported done, either by the serial controller or by a remote "done" JSON.
	 * Leaving starts once it reaches vending_arr.size().
	 */
	private int vending_sell_out_num = 0;
	private String current_ip = "";
	private MToast mToast;
	/**
	 * After setData, this holds the last item in the list whose pos_ip differs from this device's
	 * IP; the TCP test button sends it.
	 */
	private TangShiVMCreateOrderResponse.Vending_Arr vending_arr_server_T;
	/**
	 * isShipping is true from the first 'A' status until a final result, so the 60 s timeout is
	 * posted once per shipment. isShipped makes the 3 s exit be scheduled only once.
	 */
	private boolean isShipping = false, isShipped = false;
	public boolean isSlaveReceive = false;
	/**
	 * Counts TCP sends over the activity's life. Sends stop once it reaches 10.
	 */
	private int index = 0;
	SendingThread mSendingThread;

	/**
	 * what 1 appends a log line from the sending thread. what 2 leaves the page; it is posted 60 s
	 * after each dispatch, 3 s after all items are done, and at once on back or void. what 3 is
	 * the shipment timeout, and what 6 shows the void button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_cmd.append(AndroidMethod.getNowTime() + (String) msg.obj + "\n");
				break;
			case 2:
				// Cancels the pending void-button reveal, since the page is closing.
				handler.removeMessages(6);
				if (CommonFileds.vendingMachineActivity != null) {
					current_vending_arr = null;
					CommonFileds.vendingMachineActivity.gotoMainPage();
				}
				finish();
				break;
			case 3:
				isShipping = false;
				if (current_vending_arr != null) {
					current_vending_arr.vending_status = "wait_before";
					vending_arr_adapter.notifyDataSetChanged();
				}
				// After the CLEAR, the next idle E reply runs shipping_instructions again, which
				// picks this wait_before item once more.
				write("(CLEAR)".getBytes());
				break;
			case 6:
				if (tv_void != null) {
					tv_void.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thx_welcome);
		language_type = LocalPreference.getInstance(this).getString("language_type");
		isShipped = false;
		getSupportActionBar().hide();
		current_ip = CommonUtils.getDeviceIp(this);
		dataBaseHelper = DataBaseHelper.getInstance(this);
		//init
		initService();
		// Order matters: setData needs btn_tcp and tv_price from initView, and setAdapter needs
		// the list that setData loads.
		initView();
		setData();
		setAdapter();

		// Must be set before SendingThread starts, because the thread writes mBuffer on every
		// cycle.
		mBuffer = "(AOTT)".getBytes();

		// Without a serial port no polling thread runs, so no idle reply ever triggers shipping.
		if (mSerialPort != null) {
			mSendingThread = new SendingThread();
			mSendingThread.start();
		} else {
			tv_cmd.append(AndroidMethod.getNowTime() + " serialPort为空" + "\n");
		}

		if (vending_arr != null && vending_arr.size() == 1) {
			current_ip.equals(vending_arr.get(0).pos_ip);
		}
		// 1 * 10000 ms is 10 s before the void button appears.
		handler.sendEmptyMessageDelayed(6, 1 * 10000);
	}

	/**
	 * The dialog's single button has an empty handler and only dismisses it.
	 */
	private void displayError(String msg) {
		// 错误提示框
		AlertDialog.Builder builder = new AlertDialog.Builder(ThxWelcomeActivity.this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();

	}

	/**
	 * Init all server
	 */
	public void initService() {
		// Session id and user id are read from SessionManager's user-details map.
		sessionManager = SessionManager.getInstance(this);
		mAPIService = CommonUtils.getAPIService();
		sessionId = sessionManager.getUserDetails().get("session_id");
		userId = sessionManager.getUserDetails().get("id_user");
	}

	/**
	 * The adapter wraps vending_arr itself, so notifyDataSetChanged after editing an item's status
	 * refreshes its row.
	 */
	private void setAdapter() {
		if (vending_arr_adapter != null) {
			vending_arr_adapter = null;
		}
		vending_arr_adapter = new Vending_Arr_Adapter(ThxWelcomeActivity.this, vending_arr);
		vending_arr_adapter.setLanguage_type(language_type);
		rv_goods_take_out.setAdapter(vending_arr_adapter);
	}

	/**
	 * If the shared response or its list is null, nothing is loaded and vending_arr stays null.
	 */
	private void setData() {
		if (CommonFileds.myResponse != null && CommonFileds.myResponse.vending_arr != null) {
			vending_arr = CommonFileds.myResponse.vending_arr;

			// Removes any VendingGoodsData rows stored for this storeorder_id before shipping
			// starts.
			deleteVedingGoodsData(CommonFileds.myResponse.storeorder_id);

			// Each remote item overwrites the previous one, so with items A (local), B (remote)
			// and C (remote) the loop ends on C.
			for (TangShiVMCreateOrderResponse.Vending_Arr vending_arr : vending_arr) {
				if (current_ip != null && (!current_ip.equals(vending_arr.pos_ip))) {
					vending_arr_server_T = vending_arr;
					btn_tcp.setText("TCP连接测试(" + vending_arr_server_T.pos_ip + ")");
				}
			}

			// A null language uses the same text as "hk"; any other unknown code leaves tv_price
			// unchanged.
			if (language_type == null) {
				tv_price.setText(CommonFileds.myResponse.vending_arr.size() + "個商品，一共$" + CommonUtils.roundOff(CommonUtils.getFormatNumber(CommonFileds.myResponse.org_price)));
			} else if (language_type.equals("en")) {
				tv_price.setText(CommonFileds.myResponse.vending_arr.size() + "goods，total$" + CommonUtils.roundOff(CommonUtils.getFormatNumber(CommonFileds.myResponse.org_price)));
			} else if (language_type.equals("cn")) {
				tv_price.setText(CommonFileds.myResponse.vending_arr.size() + "个商品，一共$" + CommonUtils.roundOff(CommonUtils.getFormatNumber(CommonFileds.myResponse.org_price)));
			} else if (language_type.equals("hk")) {
				tv_price.setText(CommonFileds.myResponse.vending_arr.size() + "個商品，一共$" + CommonUtils.roundOff(CommonUtils.getFormatNumber(CommonFileds.myResponse.org_price)));
			}

		}
	}

	/**
	 * Uses the cached DAO or creates one. SQL errors are printed and swallowed, so on failure
	 * nothing is deleted.
	 */
	private void deleteVedingGoodsData(int storeorder_id) {
		Dao<VendingGoodsData, Long> mDao = dataBaseHelper.getLastDao(VendingGoodsData.class);
		if (mDao == null) {
			try {
				mDao = DataBaseHelper.getInstance(this).createDao(VendingGoodsData.class, 0L);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (mDao != null) {
			QueryBuilder<VendingGoodsData, Long> qb = mDao.queryBuilder();
			try {
				qb.where().eq("storeorder_id", storeorder_id);
				List<VendingGoodsData> tempLog = qb.query();
				if (tempLog != null && tempLog.size() > 0) {
					mDao.delete(tempLog);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		tv_void = (TextView) findViewById(R.id.tv_void);
		tv_had_connected = (TextView) findViewById(R.id.tv_had_connected);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_cmd = (TextView) findViewById(R.id.tv_cmd);
		tv_cmd.setMovementMethod(ScrollingMovementMethod.getInstance());

		rv_goods_take_out = (RecyclerView) findViewById(R.id.rv_goods_take_out);
		rv_goods_take_out.setLayoutManager(new LinearLayoutManager(this));

		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_cmd_hid = (LinearLayout) findViewById(R.id.ll_cmd_hid);
		iv_cmd_hid = (ImageView) findViewById(R.id.iv_cmd_hid);

		tv_thx = (TextView) findViewById(R.id.tv_thx);
		// A null language gets the same text as "hk"; an unknown code keeps the layout's text.
		if (language_type == null) {
			tv_thx.setText("謝謝惠顧");
			tv_void.setText("退款");
		} else if (language_type.equals("en")) {
			tv_thx.setText("Welcome to visit again");
			tv_void.setText("Void");
		} else if (language_type.equals("cn")) {
			tv_thx.setText("谢谢惠顾");
			tv_void.setText("退款");
		} else if (language_type.equals("hk")) {
			tv_thx.setText("謝謝惠顧");
			tv_void.setText("退款");
		}
		// Cancels pending messages 2 and 5 and queues 2 at once. Message 2 is handled later on the
		// main loop, so the manual-shipment screen is started before this page finishes.
		tv_void.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeMessages(2);
				handler.removeMessages(5);
				handler.sendEmptyMessage(2);
				Intent intent = new Intent(ThxWelcomeActivity.this, ManualshipmentMainActivity.class);
				intent.putExtra("from", "VendingMachine");
				startActivity(intent);
			}
		});
		// Toggles the hidden command panel that holds the serial log and test buttons.
		iv_cmd_hid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll_cmd_hid.getVisibility() == View.GONE) {
					ll_cmd_hid.setVisibility(View.VISIBLE);
				} else {
					ll_cmd_hid.setVisibility(View.GONE);
				}
			}
		});

		if (CommonFileds.currentPos != null) {
			// The POS background colour is applied only when it is non-null and non-empty.
			if (CommonFileds.currentPos.background_color != null && (!"".equals(CommonFileds.currentPos.background_color))) {
				ll_main.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.background_color));
			}
		}

		btn_tcp = (Button) findViewById(R.id.btn_tcp);
		// Connects if needed and waits 300 ms, then sends the remote item with vending_type
		// "auto". sendJsonToServe drops the send without a message if the connection is still not
		// up.
		btn_tcp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vending_arr_server_T != null) {
					if (mNettyTcpClient == null || (!mNettyTcpClient.getConnectStatus())) {
						setTcpClient(vending_arr_server_T, 0);
						connect();
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					vending_arr_server_T.vending_type = "auto";
					final String json = gson.toJson(vending_arr_server_T);

					tv_cmd.append(AndroidMethod.getNowTime() + " 发送的json: " + json + "\n");
					sendJsonToServe(json, vending_arr_server_T);
				}
			}
		});

		btn_inline = (Button) findViewById(R.id.btn_inline);
		btn_inline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Manual test command; write logs it and also stores it as a log row.
				write("(ONLINE)".getBytes());
			}
		});

		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				write("(CLEAR)".getBytes());
			}
		});
	}

	/**
	 * TCP
	 * 测试
	 */
	NettyTcpClient mNettyTcpClient;
	/**
	 * Host of the current TCP client. shipping_instructions compares it with an item's pos_ip to
	 * decide whether to reconnect.
	 */
	private String mTcpHost;
	Gson gson = new Gson();

	/**
	 * Builds a new client on each call and replaces the old reference: port 10888, one reconnect,
	 * heartbeat off, tagged with index.
	 */
	public void setTcpClient(TangShiVMCreateOrderResponse.Vending_Arr vending_arr, int index) {
		mNettyTcpClient = new NettyTcpClient.Builder()
				.setHost(vending_arr.pos_ip)    //设置服务端地址
				.setTcpPort(10888)          //设置服务端端口号
				.setMaxReconnectTimes(1)    //设置最大重连次数
				.setReconnectIntervalTime(1) //设置重连间隔时间
				.setIndex(index)             //添加标记
				.setSendheartBeat(false)     //设置是否发送心跳
				.setHeartBeatInterval(2) //设置心跳间隔时间
				.setHeartBeatData("HeartBeatData")       //设置心跳数据
				.setMaxPacketLong(1024 * 100)
				.build();
		mNettyTcpClient.setListener(ThxWelcomeActivity.this);
		mTcpHost = vending_arr.pos_ip;
	}

	/**
	 * Synchronized. It does nothing when there is no client or the client is already connected.
	 */
	private synchronized void connect() {
		if (mNettyTcpClient == null)
			return;
		//判断连接状态，只有未连接状态才进行连接
		if (!mNettyTcpClient.getConnectStatus()) {
			mNettyTcpClient.connect();       //连接服务器
		}
	}

	/**
	 * Returns without sending when there is no client or it is not connected. A send is logged
	 * only after the success callback reports it reached the network.
	 */
	private void sendJsonToServe(final String json, final TangShiVMCreateOrderResponse.Vending_Arr vending_arr) {
		if (mNettyTcpClient == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			return;
		}

		if (!mNettyTcpClient.getConnectStatus()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			return;
		}
		mNettyTcpClient.sendMsgToServer(json, new MessageStateListener() {
			@Override
			public void isSendSuccss(boolean isSuccss) {
				if (isSuccss) {//已将消息发送到网络
					tv_cmd.append(AndroidMethod.getNowTime() + " 发送的json: " + json + "\n");
				}
			}
		});
	}

	/**
	 * Runs on the UI thread. An ACK reply marks the last TCP item as sent, so
	 * shipping_instructions will not send it again, and cancels message 5. Any other reply is
	 * parsed as an item JSON; a parse failure leaves it null, and the raw text is only logged.
	 */
	@Override
	public void onMessageResponseClient(final String msg, int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (msg != null && msg.contains("ACK")) {
					tv_had_connected.setText("TCP已連接,已送達");
					if (current_vending_arr_bottle != null) {
						current_vending_arr_bottle.vending_send = true;
					}
					isSlaveReceive = true;
					handler.removeMessages(5);
					insertLogToDB("主机收到ACK", -1);
				} else {
					TangShiVMCreateOrderResponse.Vending_Arr vending_arr = null;
					try {
						vending_arr = gson.fromJson(msg, TangShiVMCreateOrderResponse.Vending_Arr.class);
					} catch (Exception e) {
					}
					tv_cmd.append(AndroidMethod.getNowTime() + " 收到的json: " + msg + "\n");
					if (vending_arr != null) {
						//状态转换
						if (vending_arr.vending_status.equals("done")) {
							vending_sell_out_num++;
						}
						for (TangShiVMCreateOrderResponse.Vending_Arr vending_goods : ThxWelcomeActivity.this.vending_arr) {
							if (vending_goods.goods_id.equals(vending_arr.goods_id)) {
								vending_goods.vending_status = vending_arr.vending_status;
							}
						}
						vending_arr_adapter.notifyDataSetChanged();

						//判断是否退出
						if (vending_sell_out_num >= ThxWelcomeActivity.this.vending_arr.size()) {
							if (!isShipped) {
								isShipped = true;
								handler.removeMessages(2);
								handler.sendEmptyMessageDelayed(2, 3 * 1000);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onClientStatusConnectChanged(final int statusCode, final int id) {

	}

	@Override
	public void onClientConnectStatusFlag(final int statusFlag, String msg) {

	}

	@Override
	protected void onDataReceived(final byte[] buffer, final int size) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (buffer.length == 0 || size == 0) {
					tv_cmd.append(AndroidMethod.getNowTime() + " 未返回数据\n");
				} else {
					String cmd = new String(buffer, 0, size);
					tv_cmd.append(AndroidMethod.getNowTime() + " 返回的命令：" + cmd + "\n");
					if (cmd.length() > 0) {
						dealCmd(cmd);
					} else {
						tv_cmd.append(AndroidMethod.getNowTime() + " 未返回cmd为null\n");
					}
				}
			}
		});
	}

	/**
	 * Item last sent by a serial SHIP command. AT status updates and log rows refer to it.
	 */
	TangShiVMCreateOrderResponse.Vending_Arr current_vending_arr = null;
	/**
	 * Item last sent over TCP. An ACK from the remote side marks it vending_send.
	 */
	TangShiVMCreateOrderResponse.Vending_Arr current_vending_arr_bottle = null;

	/**
	 * Only "(ACK)" and "(NACK)" are exact matches. AT replies are split on ':'; for example
	 * "(AT:E:T00000)" gives status "E" and status_num "T00000)".
	 */
	private void dealCmd(String cmd) {
		//（ACK）
		if (cmd.equals("(ACK)")) {
			tv_cmd.append(AndroidMethod.getNowTime() + " 收到上位机指令\n");
		} else if (cmd.equals("(NACK)")) {
			tv_cmd.append(AndroidMethod.getNowTime() + " 已有指令在忙\n");
			// A NACK means the controller is busy, so a POLL is written in response.
			write("(POLL)".getBytes());
		}
		//（AT:A:x0xxxx）
		else if (cmd.contains("(AT:")) {
			if (cmd.contains(":")) {
				String[] result = cmd.split(":");
				String at = result[0];
				String status = result.length > 1 ? result[1] : null;
				String status_num = result.length > 2 ? result[2] : null;

				//AT指令
				if (status != null) {
					// The checks run in order A, E, 0, 1, so a status containing several of these
					// letters takes the first branch that matches.
					if (status.contains("A")) {
						// An A status with no current item gets a CLEAR, and processing stops
						// there.
						if (current_vending_arr == null) {
							write("(CLEAR)".getBytes());
							return;
						}

						// The 60 s timeout is posted only on the first A report of a shipment.
						// Every final error_source branch removes it again.
						if (!isShipping) {
							//超时问题
							handler.sendEmptyMessageDelayed(3, 60 * 1000);
						}

						isShipping = true;
						tv_cmd.append(AndroidMethod.getNowTime() + " 正在出货\n");
						if (status_num != null && status_num.length() > 5) {
							// In the status field, char 0 is the box type, char 4 the error source
							// and char 5 the error code; a shorter field is ignored.
							currentBoxType = String.valueOf(status_num.charAt(0));
							char error_source = status_num.charAt(4);
							char error_code = status_num.charAt(5);
							if (error_source == '0') {
								tv_cmd.append(AndroidMethod.getNowTime() + " 出货中\n");
								current_vending_arr.vending_status = "begging";
								vending_arr_adapter.notifyDataSetChanged();
								insertLogToDB(cmd, 0);
							} else if (error_source == '1') {
								handler.removeMessages(3);
								isShipping = false;

								// Example: "T00010)" has box 'T' and source '1', so it counts as
								// done whatever the code. With any other box type, source '1' is
								// success only when the code char is '1'.
								if (currentBoxType.equals("T")) {
									tv_cmd.append(AndroidMethod.getNowTime() + " 出货完成\n");
									vending_sell_out_num++;
									current_vending_arr.vending_status = "done";
									write("(CLEAR)".getBytes());
									vending_arr_adapter.notifyDataSetChanged();

									// Records a pending stock entry (isStock false, "auto") for
									// the delivered item.
									insertStockToDB(current_vending_arr.vending_delivery_id, "auto");
									insertLogToDB(cmd, 1);
								} else if (error_code == '1') {
									tv_cmd.append(AndroidMethod.getNowTime() + " 出货完成\n");
									vending_sell_out_num++;
									current_vending_arr.vending_status = "done";
									write("(CLEAR)".getBytes());
									vending_arr_adapter.notifyDataSetChanged();

									insertStockToDB(current_vending_arr.vending_delivery_id, "auto");
									insertLogToDB(cmd, 1);
								} else {
									tv_cmd.append(AndroidMethod.getNowTime() + " 出货失败\n");
									current_vending_arr.vending_status = "wait_before";
									vending_arr_adapter.notifyDataSetChanged();
									write("(CLEAR)".getBytes());
									insertLogToDB(cmd, 2);
								}
							} else if (error_source == '2') {
								handler.removeMessages(3);
								isShipping = false;
								tv_cmd.append(AndroidMethod.getNowTime() + " 出货失败\n");
								current_vending_arr.vending_status = "wait_before";
								vending_arr_adapter.notifyDataSetChanged();
								write("(CLEAR)".getBytes());
								insertLogToDB(cmd, 2);
							} else if (error_source == '3') {
								handler.removeMessages(3);
								isShipping = false;
								tv_cmd.append(AndroidMethod.getNowTime() + " 控制面板没有响应\n");
								current_vending_arr.vending_status = "wait_before";
								vending_arr_adapter.notifyDataSetChanged();
								write("(CLEAR)".getBytes());
								insertLogToDB(cmd, 3);
							} else if (error_source == '4') {
								handler.removeMessages(3);
								isShipping = false;
								tv_cmd.append(AndroidMethod.getNowTime() + " 控制板结果没有响应\n");
								current_vending_arr.vending_status = "wait_before";
								vending_arr_adapter.notifyDataSetChanged();
								write("(CLEAR)".getBytes());
								insertLogToDB(cmd, 4);
							} else if (error_source == '5') {
								handler.removeMessages(3);
								isShipping = false;
								tv_cmd.append(AndroidMethod.getNowTime() + "订单重复，成功订单\n");
								current_vending_arr.vending_status = "wait_before";
								vending_arr_adapter.notifyDataSetChanged();
								write("(CLEAR)".getBytes());
								insertLogToDB(cmd, 5);
							} else if (error_source == '6') {
								handler.removeMessages(3);
								isShipping = false;
								tv_cmd.append(AndroidMethod.getNowTime() + " 订单重复，失败订单\n");
								current_vending_arr.vending_status = "wait_before";
								vending_arr_adapter.notifyDataSetChanged();
								write("(CLEAR)".getBytes());
								insertLogToDB(cmd, 6);
							} else if (error_source == '7') {
								handler.removeMessages(3);
								isShipping = false;
								tv_cmd.append(AndroidMethod.getNowTime() + " 出货失败(掉落检测异常)\n");
								current_vending_arr.vending_status = "wait_before";
								vending_arr_adapter.notifyDataSetChanged();
								write("(CLEAR)".getBytes());
								insertLogToDB(cmd, 7);
							} else {
								handler.removeMessages(3);
								isShipping = false;
								tv_cmd.append(AndroidMethod.getNowTime() + " 未联网需要CLEAR\n");
								current_vending_arr.vending_status = "wait_before";
								write("(CLEAR)".getBytes());
								vending_arr_adapter.notifyDataSetChanged();
								insertLogToDB(cmd, 8);
							}
						}

					} else if (status.contains("E")) {
						if (status_num != null) {
							try {
								char c1 = status_num.charAt(0);
								char c2 = status_num.charAt(5);

								currentBoxType = String.valueOf(c1);
								// A '0' at char 5 starts the next dispatch; any other value gets a
								// CLEAR.
								if (c2 == '0') {
									tv_cmd.append(AndroidMethod.getNowTime() + " 当前是空闲状态\n");
									insertLogToDB("主机处于空闲状态", 10);
									shipping_instructions(cmd);
								} else {
									write("(CLEAR)".getBytes());
								}
							} catch (Exception e) {
							}
						}
					} else if (status.contains("0")) {
						tv_cmd.append(AndroidMethod.getNowTime() + " 没有联机\n");
						write("(ONLINE)".getBytes());
					} else if (status.contains("1")) {
						tv_cmd.append(AndroidMethod.getNowTime() + " 有故障\n");
					} else {
						tv_cmd.append(AndroidMethod.getNowTime() + " 未知类型的错误\n");
					}
				}
			} else {
				tv_cmd.append(AndroidMethod.getNowTime() + " 收到的不是AOTT应答0\n");
			}
		} else {
			tv_cmd.append(AndroidMethod.getNowTime() + " 收到的不是AOTT应答1\n");
		}
	}

	/**
	 * Status -1 marks outgoing commands and TCP events, 10 the idle state, and 8 an unknown error
	 * source. Item fields are copied only while current_vending_arr is set.
	 */
	public void insertLogToDB(String cmd, int log_status_) {
		Dao<InsertVendingLog, Long> mDao = dataBaseHelper.getLastDao(InsertVendingLog.class);
		if (mDao == null) {
			try {
				mDao = DataBaseHelper.getInstance(this).createDao(InsertVendingLog.class, 0L);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (mDao != null) {
			InsertVendingLog insertVendingLog = new InsertVendingLog();
			insertVendingLog.log_status = log_status_;//0启动,1成功,2失败,3控制面板没有响应,4控制板结果没有响应,5订单重复，成功订单,6订单重复，失败订单,7掉落检测异常
			insertVendingLog.responsetext = cmd;
			insertVendingLog.isUpdate = false;
			insertVendingLog.port_enterdate = AndroidMethod.getNowTime();
			if (current_vending_arr != null) {
				insertVendingLog.vending_id = current_vending_arr.vending_id;
				insertVendingLog.goods_id = current_vending_arr.goods_id;
				insertVendingLog.pos_id = current_vending_arr.pos_id;
				insertVendingLog.pos_ip = current_vending_arr.pos_ip;
				insertVendingLog.vending_delivery_id = current_vending_arr.vending_delivery_id;
				insertVendingLog.goods_name = current_vending_arr.goods_name;
				insertVendingLog.n1 = current_vending_arr.n1;
				insertVendingLog.n2 = current_vending_arr.n2;
				insertVendingLog.qty = current_vending_arr.qty;
				insertVendingLog.table_flag = current_vending_arr.table_flag;
				insertVendingLog.storeorder_id = current_vending_arr.storeorder_id;

				insertVendingLog.global_pay_json = current_vending_arr.global_pay_json;
			}

			try {
				mDao.create(insertVendingLog);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Writes a stock row with isStock false; global_pay_json is copied only when a current item is
	 * set.
	 */
	public void insertStockToDB(int vending_delivery_id, String handOrAuto) {
		Dao<TangShiVmpsStock, Long> mDao = dataBaseHelper.getLastDao(TangShiVmpsStock.class);
		if (mDao == null) {
			try {
				mDao = DataBaseHelper.getInstance(this).createDao(TangShiVmpsStock.class, 0L);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (mDao != null) {
			TangShiVmpsStock tangShiVmpsStock = new TangShiVmpsStock();
			tangShiVmpsStock.isStock = false;
			tangShiVmpsStock.handOrAuto = handOrAuto;
			tangShiVmpsStock.vending_delivery_id = vending_delivery_id;
			tangShiVmpsStock.port_enterdate = AndroidMethod.getNowTime();

			if (current_vending_arr != null) {
				tangShiVmpsStock.global_pay_json = current_vending_arr.global_pay_json;
			}

			try {
				mDao.create(tangShiVmpsStock);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * e.g.(SHIP:0n0|NUM:0xy0t{t...}[|LOC:0uuvv|ID:zzzz])
	 */
	private void shipping_instructions(String cmd_) {
		// Items are scanned in order. A local item is dispatched and the loop breaks, so at most
		// one serial SHIP is sent per call. A remote send does not break, so later remote items
		// can also be sent in the same call.
		if (vending_arr != null && vending_arr.size() > 0) {
			for (int i = 0; i < vending_arr.size(); i++) {
				TangShiVMCreateOrderResponse.Vending_Arr vending_arr_ = vending_arr.get(i);
				// Copies the order's global_pay_json onto each item scanned, so log and stock rows
				// for it carry that value.
				vending_arr_.global_pay_json = CommonFileds.myResponse.global_pay_json;
				//本机出货
				if (vending_arr_.vending_status.equals("wait_before") && vending_arr_.pos_ip != null && vending_arr_.pos_ip.equals(current_ip)) {
					// Example: goods_id 41 becomes 42, and with box T, n1 1 and n2 2 the command
					// is "(SHIP:0T|NUM:120|ID:42)".
					CommonFileds.goods_id++;//唯一ID
					String current_goods_id_new = "" + CommonFileds.goods_id;
					String shipping_instruction = "(SHIP:0" + currentBoxType + "|NUM:" + vending_arr_.n1 + vending_arr_.n2 + "0|ID:" + current_goods_id_new + ")";
					vending_arr_.vending_status = "wait";
					current_vending_arr = vending_arr_;
					write(shipping_instruction.getBytes());
					vending_arr_adapter.notifyDataSetChanged();
					handler.removeMessages(2);
					// The 60 s exit deadline restarts with every dispatch.
					handler.sendEmptyMessageDelayed(2, 60 * 1000);
					insertLogToDB(cmd_, -1);
					break;
				} else {
					//其他机器出货(TCP)
					if (vending_arr_.vending_status.equals("wait_before") && (!vending_arr_.vending_send) && vending_arr_.pos_ip != null && (!vending_arr_.pos_ip.equals(current_ip))) {
						// Reconnects when there is no client, it is disconnected, or it points at
						// another host. The old client is disconnected first only if it is
						// connected.
						if (mNettyTcpClient == null || (!mNettyTcpClient.getConnectStatus()) || (!vending_arr_.pos_ip.equals(mTcpHost))) {
							if (mNettyTcpClient != null && mNettyTcpClient.getConnectStatus()) {
								mNettyTcpClient.disconnect();
							}
							setTcpClient(vending_arr_, 0);
							connect();
							try {
								// This 600 ms wait runs on the calling thread before the
								// connection status is checked.
								Thread.sleep(600);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						vending_arr_.vending_type = "auto";
						final String json = gson.toJson(vending_arr_);
						current_vending_arr_bottle = vending_arr_;

						// If the connection is still down, the item stays wait_before and unsent,
						// and it is tried again on the next idle reply.
						if (mNettyTcpClient.getConnectStatus()) {
							tv_had_connected.setText("TCP已連接");
							index++;
							if (index < 10) {
								sendJsonToServe(json, vending_arr_);
								handler.removeMessages(2);
								handler.sendEmptyMessageDelayed(2, 60 * 1000);
								handler.removeMessages(5);
								handler.sendEmptyMessageDelayed(5, 2 * 1000);
								insertLogToDB("a bottle of drink：" + json, -1);
							}
						}
					}
				}
			}

			//判断是否退出
			if (vending_sell_out_num >= vending_arr.size()) {
				if (!isShipped) {
					isShipped = true;
					handler.removeMessages(2);
					handler.sendEmptyMessageDelayed(2, 3 * 1000);
				}
			}
		}
	}

	/**
	 * Polling command written by SendingThread every 3 s; onCreate sets it.
	 */
	byte[] mBuffer;

	/**
	 * Logs the command and stores a log row first. Without an output stream nothing is written to
	 * the port, and an IOException is printed.
	 */
	public void write(byte[] buf) {
		String mReception = new String(buf);
		tv_cmd.append(AndroidMethod.getNowTime() + " " + mReception + "\n");
		insertLogToDB(mReception, -1);
		if (mOutputStream != null) {
			try {
				mOutputStream.write(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every 3 s it posts log message 1 and writes mBuffer. It stops when the output stream is null
	 * or on interrupt; an IOException only posts a message and the loop continues.
	 */
	private class SendingThread extends Thread {
		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					Thread.sleep(3000);
					if (mOutputStream != null) {
						Message message = Message.obtain();
						message.what = 1;
						message.obj = new String(mBuffer);
						handler.sendMessage(message);
						mOutputStream.write(mBuffer);
					} else {
						Message message = Message.obtain();
						message.what = 1;
						message.obj = "outputSteam为null";
						handler.sendMessage(message);
						return;
					}
				} catch (IOException e) {
					Message message = Message.obtain();
					message.what = 4;
					message.obj = "IOException";
					handler.sendMessage(message);
					e.printStackTrace();
				} catch (InterruptedException e) {
					Message message = Message.obtain();
					message.what = 4;
					message.obj = "InterruptedException";
					handler.sendMessage(message);
					e.printStackTrace();
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupting ends the thread through the isInterrupted check or through the
		// InterruptedException from sleep.
		if (mSendingThread != null) {
			mSendingThread.interrupt();
		}
		super.onDestroy();
		if (mNettyTcpClient != null && mNettyTcpClient.getConnectStatus()) {
			mNettyTcpClient.disconnect();
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super. Back goes through message 2, the same exit path as the other ways
		// of leaving.
		handler.sendEmptyMessage(2);
	}
}
