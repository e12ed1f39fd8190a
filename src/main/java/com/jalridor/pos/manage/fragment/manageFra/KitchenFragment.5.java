package com.jalridor.pos.manage.fragment.manageFra;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.KitchenAdapter;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.InsertPosError;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenRequest;
import com.jalridor.pos.manage.bean.KitchenResponseNew;
import com.jalridor.pos.manage.bean.Select180PrintjobsRecord;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.manage.bean.TcpDeletePrintJobsRequest;
import com.jalridor.pos.manage.bean.TcpSetPrintJobRequest;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.print.PrinterNowInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KitchenFragment extends BasePosFragment implements MyNewPrinter.PrintListener,
		MyPrinter.RelatePrintInterface, View.OnClickListener {

	private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;
	private TextView tv_checklist;

	private Switch switch_auto_print;
	public ArrayList<KitchenBeanNew> kitchenBeans;
	private KitchenAdapter adapter;
	private ArrayList<String> al_storeorder_id;
	private ArrayList<StoreOrderBean> al_storeorders;
	private ArrayList<PrintedKitchenId> al_got_kitchenId;

	private ManageActivity manageActivity;
	ArrayList<TcpSetPrintJobRequest> alTcpSetPrintJobRequest;

	private long askTime;// 询问时间，过滤掉过期的回复

	private Gson gson;
	private APIService mAPIService;
	private MyPrinter myPrinter;

	private String sessionId;
	private String userId;
	private ManageActivity context;

	private Handler handler;
	private boolean isLoadMore = false;

	private EditText et_waitnum, et_order_sn, et_kitchen_order;
	private String printer_ip;
	private String pos_ip;

	private boolean isOpenDebug;

	private String str_kitchen_order,
			str_no_data;

	//按转厨房时间倒序排列
	public class OrderDateComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			KitchenBeanNew info1 = (KitchenBeanNew) obj1;
			KitchenBeanNew info2 = (KitchenBeanNew) obj2;

			if (info2.transfer_kitchen_time == null
					|| info1.transfer_kitchen_time == null) {
				// A null time on either side compares equal to every other item, so the resulting
				// order among such items depends on the sort.
				return 0;
			}

			// The arguments are swapped so the latest transfer-to-kitchen time comes first.
			return info2.transfer_kitchen_time.compareTo(info1.transfer_kitchen_time);
		}

	}

	private void tcpInsertPrintjobsRecord(KitchenBeanNew printOrderBean, final int insert_type) {
		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

		final TcpSetPrintJobRequest tcpSetPrintJobRequest = new TcpSetPrintJobRequest();

		tcpSetPrintJobRequest.insert_type = insert_type;
		tcpSetPrintJobRequest.pos_id = "" + pos_id;
		tcpSetPrintJobRequest.stores_id = "" + stores_id;
		tcpSetPrintJobRequest.userid = userId;
		tcpSetPrintJobRequest.table_flag = "" + printOrderBean.table_flag;
		tcpSetPrintJobRequest.kitchen_id = printOrderBean.parent_order_sn;
		if (pos_ip != null) tcpSetPrintJobRequest.pos_ip = pos_ip;
		if (printer_ip != null) tcpSetPrintJobRequest.printer_ip = printer_ip;
		tcpSetPrintJobRequest.recieve_app_json = printOrderBean.receive_app_json;

		// The bean is serialized here, before inThisStr is collapsed below, so insert_app_json
		// keeps the uncollapsed text.
		tcpSetPrintJobRequest.insert_app_json = gson.toJson(printOrderBean);
		// When the bean has no receive_app_json, the full serialized bean is sent in its place, so
		// this field is never left null.
		if (printOrderBean.receive_app_json == null) {
			tcpSetPrintJobRequest.recieve_app_json = tcpSetPrintJobRequest.insert_app_json;
		}
		// Version code and release time joined by one space.
		tcpSetPrintJobRequest.appinfo = CommonUtils.getVersionCode(context) + " " + CommonUtils.getRelaseTime();

		String inThisStr = printOrderBean.inThisStr;

		// Collapses a separator with an empty middle segment into one separator, e.g. "a  |    |
		// b" becomes "a  |  b". It is written back to the bean as well as sent as del_reason.
		if (inThisStr != null && inThisStr.contains("  |    |  ")) {
			inThisStr = inThisStr.replace("  |    |  ", "  |  ");
			printOrderBean.inThisStr = inThisStr;
		}
		tcpSetPrintJobRequest.del_reason = printOrderBean.inThisStr;
		gson.toJson(tcpSetPrintJobRequest);
		Log.e("My000", tcpSetPrintJobRequest.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		mAPIService.tcpInsertPrintjobsRecord(sessionId, tcpSetPrintJobRequest).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse;
				int status;
				if (response.body() != null) {
					tv_checklist.setText("请求 tcpInsertPrintjobsRecord 成功");
					baseResponse = response.body();
					// Status -5 means the session is no longer valid, so the user is sent to log
					// in again.
					if (baseResponse.status == -5) {
						MyToast.showToastInCenter(context, baseResponse.msg);
						CommonUtils.reLogin(context);
					} else {
						status = baseResponse.status;
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				tv_checklist.setText("请求 tcpInsertPrintjobsRecord 失败");
			}
		});

	}

	private void tcpUpdatePrintjobsRecord(KitchenBeanNew printOrderBean) {
		tv_checklist.setText("打印完成:" + printOrderBean.parent_order_sn);

		// When offline, nothing is recorded locally and no client or server is notified for this
		// job.
		if (!CommonUtils.isNetworkConnected(context)) return;

		ArrayList<String> torecords = getLocalPrintMsg();
		String storeorder_id = printOrderBean.storeorder_id;
		if (!torecords.contains(storeorder_id)) {
			torecords.add(storeorder_id);
		}
		ArrayList<String> tospecifypos = getLocalPrintMsg();
		tospecifypos.removeAll(torecords);
		int recordcount = recordPrintMsgToLocal(printOrderBean, tospecifypos);

		//tcp打印机：有新记录时通知客户端
		if (manageActivity != null && printOrderBean.printer_con_type.equals("tcp")) {

			if (recordcount <= 0) {
				return;
			}

			// The message is serverIp, wait_num, the code 12 and diningType joined by "///", sent
			// to the client identified by uniqueId.
			manageActivity.sendMsgToClient(
					printOrderBean.serverIp + "///" + printOrderBean.wait_num + "///12///" + printOrderBean.diningType, printOrderBean.uniqueId);
			if (printOrderBean.diningType != null && printOrderBean.diningType.equals("fastfood")) {
				return;
			}
		}

		tv_checklist.setText("请求 tcpUpdatePrintjobsRecord");

		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

		final TcpSetPrintJobRequest tcpSetPrintJobRequest = new TcpSetPrintJobRequest();

		tcpSetPrintJobRequest.pos_id = "" + pos_id;
		if (pos_ip != null) tcpSetPrintJobRequest.pos_ip = pos_ip;
		tcpSetPrintJobRequest.stores_id = "" + stores_id;
		tcpSetPrintJobRequest.userid = userId;
		tcpSetPrintJobRequest.table_flag = "" + printOrderBean.table_flag;
		tcpSetPrintJobRequest.kitchen_id = printOrderBean.parent_order_sn;
		tcpSetPrintJobRequest.print_app_json = gson.toJson(printOrderBean);

		gson.toJson(tcpSetPrintJobRequest);
		Log.e("My123", tcpSetPrintJobRequest.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		mAPIService.tcpUpdatePrintjobsRecord(sessionId, tcpSetPrintJobRequest).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse;
				int status;
				if (response.body() != null) {
					tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 成功");
					baseResponse = response.body();
					if (baseResponse.status == -5) {
						MyToast.showToastInCenter(context, baseResponse.msg);
						CommonUtils.reLogin(context);
					} else {
						status = baseResponse.status;
						if (status == -1) {
							tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 失败");
							// A rejected update is queued for a later resend through the
							// TcpSetPrintJobRequest overload.
							alTcpSetPrintJobRequest.add(tcpSetPrintJobRequest);
						}
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 失败");
				// A network failure is queued the same way as a -1 reply.
				alTcpSetPrintJobRequest.add(tcpSetPrintJobRequest);
			}
		});
	}

	/**
	 * 重新提交之前更新失败的请求
	 */
	private void tcpUpdatePrintjobsRecord(final TcpSetPrintJobRequest printRequest) {
		gson.toJson(printRequest);
		Log.e("My123", printRequest.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		mAPIService.tcpUpdatePrintjobsRecord(sessionId, printRequest).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse;
				int status;
				if (response.body() != null) {
					tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 成功");
					baseResponse = response.body();
					if (baseResponse.status == -5) {
						MyToast.showToastInCenter(context, baseResponse.msg);
						CommonUtils.reLogin(context);
					} else {
						status = baseResponse.status;
						if (status == 1) {
							alTcpSetPrintJobRequest.remove(printRequest);
						}
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 失败");

			}
		});
	}

	private void tcpSelect180PrintjobsRecord() {
		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
		final Select180PrintjobsRecord.Request select180PrintjobsRecordRequest = new Select180PrintjobsRecord.Request();
		select180PrintjobsRecordRequest.pos_id = pos_id;
		select180PrintjobsRecordRequest.stores_id = stores_id;
		select180PrintjobsRecordRequest.userid = userId;
		gson.toJson(select180PrintjobsRecordRequest);
		mAPIService.tcpSelect180PrintjobsRecord(sessionId, select180PrintjobsRecordRequest).enqueue(new Callback<Select180PrintjobsRecord.Response>() {
			@Override
			public void onResponse(Call<Select180PrintjobsRecord.Response> call, Response<Select180PrintjobsRecord.Response> response) {
				Select180PrintjobsRecord.Response response1 = response.body();
				if (response1 == null) return;
				int status = response1.status;
				if (status == -5) {
					MyToast.showToastInCenter(context, response1.msg);
					CommonUtils.reLogin(context);
				} else if (status == 1) {
					// Only the first returned job is named in the toast. Any non-empty list
					// reports a printer connection failure and flips the auto-print switch.
					if (response1.list != null && response1.list.size() > 0) {
						Select180PrintjobsRecord.The180PrintJob the180PrintJob = response1.list.get(0);
						MyToast.showToastInCenter(context, str_kitchen_order + the180PrintJob.kitchen_id);

						String content = getString(R.string.wifi_printer_connect_fail);
						myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, content);

						operAutoPrintSwitch();
					}
				}
			}

			@Override
			public void onFailure(Call<Select180PrintjobsRecord.Response> call, Throwable t) {

			}
		});
	}

	/**
	 * del_reason is taken from the bean's inThisStr, and the int parameter is not sent. Any reply
	 * other than -5 shows the server message.
	 */
	public void tcpDeletPrintJobsRecord(KitchenBeanNew kitchenBeanNew, int del_reason, String del_remarks) {
		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
		TcpDeletePrintJobsRequest tcpDeletePrintJobsRequest = new TcpDeletePrintJobsRequest();
		tcpDeletePrintJobsRequest.pos_id = pos_id;
		tcpDeletePrintJobsRequest.stores_id = stores_id;
		tcpDeletePrintJobsRequest.userid = userId;

		String inThisStr = kitchenBeanNew.inThisStr;
		if (inThisStr != null && inThisStr.contains("  |    |  ")) {
			inThisStr = inThisStr.replace("  |    |  ", "  |  ");
			kitchenBeanNew.inThisStr = inThisStr;
		}

		tcpDeletePrintJobsRequest.del_reason = kitchenBeanNew.inThisStr;
		if (del_remarks != null && del_remarks.contains("  |    |  ")) {
			del_remarks = del_remarks.replace("  |    |  ", "  |  ");
		}
		tcpDeletePrintJobsRequest.del_remarks = del_remarks;
		tcpDeletePrintJobsRequest.kitchen_id = kitchenBeanNew.parent_order_sn;
		tcpDeletePrintJobsRequest.table_flag = kitchenBeanNew.table_flag;
		gson.toJson(tcpDeletePrintJobsRequest);
		mAPIService.tcpDeletPrintJobsRecord(sessionId, tcpDeletePrintJobsRequest).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse = response.body();
				if (baseResponse == null) return;
				int status = baseResponse.status;
				if (status == -5) {
					MyToast.showToastInCenter(context, baseResponse.msg);
					CommonUtils.reLogin(context);
				} else {
					MyToast.showToastInCenter(context, baseResponse.msg);
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {

			}
		});
	}

	private void insertPosError(String errorRmk, int type) {
		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
		String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
		String appInfo = CommonUtils.getVersionCode(context) + " " + CommonUtils.getRelaseTime();

		InsertPosError.Request request = new InsertPosError.Request();
		request.pos_id = pos_id;
		request.stores_id = stores_id;
		request.userid = userId;
		request.pos_name = pos_name;
		request.appinfo = appInfo;
		request.rmk = errorRmk;
		request.type = type;
		gson.toJson(request);
		mAPIService.insertPosError(sessionId, request).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse = response.body();
				if (baseResponse == null) return;
				int status = baseResponse.status;
				if (status == -5) {
					MyToast.showToastInCenter(context, baseResponse.msg);
					CommonUtils.reLogin(context);
				} else if (status == 1) {
					MyToast.showToastInCenter(context, baseResponse.msg);
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {

			}
		});
	}

	/**
	 * 切换自动打印开关；关闭时延迟8秒发送消息50
	 */
	private void operAutoPrintSwitch() {
		// Turning auto print off also posts handler message 50 after 8000 ms. Turning it on posts
		// nothing.
		if (switch_auto_print.isChecked()) {
			switch_auto_print.setChecked(false);
			handler.sendEmptyMessageDelayed(50, 8000L);
		} else {
			switch_auto_print.setChecked(true);
		}
	}

	private void refreshKitchenListNew() {
		// The collections built from the previous list are emptied before the list is reloaded.
		al_storeorder_id.clear();
		al_storeorders.clear();
		al_got_kitchenId.clear();
		kitchenBeans = getLocalKitchBean(CommonFileds.currentStore.stores_id, null, null, null, null);
		// The debug dump is written only for a non-empty list with debugging on. The millisecond
		// timestamp gives each dump its own file.
		if (kitchenBeans != null && kitchenBeans.size() > 0 && isOpenDebug) {
			FileUtils.writeTxtToFile(gson.toJson(kitchenBeans), FILEPATH, "kitchenBeans-" + System.currentTimeMillis() + ".txt");
		}

		OrderDateComparator orderDateComparator = new OrderDateComparator();
		// An exception from sorting is caught and printed, and the adapter still gets the list in
		// whatever order it is in.
		try {
			Collections.sort(kitchenBeans, orderDateComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.updateData(kitchenBeans);
	}

	private void refreshKitchenListNewForSearch() {
		// Auto print is turned off and its pending work cleared before the list is replaced by
		// search results.
		switch_auto_print.setChecked(false);
		clearAutomaticPrint();
		al_storeorder_id.clear();
		al_storeorders.clear();
		al_got_kitchenId.clear();
		// Matches use the trimmed text of the three search fields, and the second filter is always
		// null.
		kitchenBeans = getLocalKitchBeanUseLike(CommonFileds.currentStore.stores_id,
				et_waitnum.getText().toString().trim(), null, et_order_sn.getText().toString().trim(),
				et_kitchen_order.getText().toString().trim());
		if (kitchenBeans != null && kitchenBeans.size() > 0 && isOpenDebug) {
			FileUtils.writeTxtToFile(gson.toJson(kitchenBeans),
					FILEPATH, "kitchenBeans-" + System.currentTimeMillis() + ".txt");
		}

		OrderDateComparator orderDateComparator = new OrderDateComparator();
		try {
			Collections.sort(kitchenBeans, orderDateComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.updateData(kitchenBeans);
	}


	/**
	 * 二维码点餐：获取厨打群信息。
	 */
	private void getQrKitchenListNew(final long time) {
		if (manageActivity != null) {
			manageActivity.getNeedfulInfo();
		}
		al_got_kitchenId.clear();

		KitchenRequest kitchenRequest = new KitchenRequest();
		int stores_id = CommonFileds.currentStore.stores_id;
		int print_pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
		kitchenRequest.stores_id = stores_id;
		kitchenRequest.userid = userId;
		kitchenRequest.print_pos_id = print_pos_id;

		PrinterNowInfo.InfoObj infoObj = PrinterNowInfo.getInstance(MyApplication.getContext()).getInfo(myPrinter);
		// printer_type is sent only when printer info is available.
		if (infoObj != null) {
			kitchenRequest.printer_type = gson.toJson(infoObj);
		}

		gson.toJson(kitchenRequest);

		// clear() empties the old list instance before the reference points to a freshly loaded
		// list.
		kitchenBeans.clear();
		kitchenBeans = getLocalKitchBean(stores_id, null, null, null, null);

		OrderDateComparator orderDateComparator = new OrderDateComparator();
		// This sort is not wrapped in try, unlike the refresh methods.
		Collections.sort(kitchenBeans, orderDateComparator);

		ArrayList<PrintedKitchen> printer_pos_json = searchKitchenBeans_isPrintedToApi(
				MyApplication.getInstance().currentKitchenPos.pos_id + "", 0);
		// printer_pos_json is left unset when no printed kitchen records are found.
		if (printer_pos_json.size() > 0) {
			kitchenRequest.printer_pos_json = printer_pos_json;
		}

		tv_checklist.setText("请求 tangshi_get_tables_printjobs_list");

		gson.toJson(kitchenRequest);
		mAPIService.getQrKitchenOrderlistNew(sessionId, kitchenRequest).enqueue(new Callback<KitchenResponseNew>() {
			@Override
			public void onResponse(Call<KitchenResponseNew> call, Response<KitchenResponseNew> response) {
				// Replies to an older request are dropped without rescheduling. Only the request
				// whose time still equals askTime keeps the polling loop going, so a newer request
				// takes over the cycle.
				if (time != askTime) return;
				// Every accepted reply schedules the next poll (message 1), whatever its status,
				// so a -1 or -5 reply does not stop polling.
				handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
				KitchenResponseNew kitchenResponseNew;
				int status;
				if (response.isSuccessful() && response.body() != null) {
					// Runs for any successful body, before the status is checked.
					updatePrintedKitchenBean();
					tv_checklist.setText("请求 tangshi_get_tables_printjobs_list 成功");
					kitchenResponseNew = response.body();
					String msg = kitchenResponseNew.msg;
					if (msg != null) {
						msg.trim().length();
					}
					status = kitchenResponseNew.status;
					if (status == -5) {
						CommonUtils.reLogin(context);
					} else if (status == -1) {
						adapter.notifyDataSetChanged();
						// Status -1 is shown to the user as the "no data" message.
						onAskFailure(str_no_data);
					}
				}
			}

			@Override
			public void onFailure(Call<KitchenResponseNew> call, Throwable t) {
				tv_checklist.setText("请求 tangshi_get_tables_printjobs_list 失败");
				// The status text is set before the staleness check, so even a stale failure
				// updates it.
				if (time != askTime) return;
				handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
				onAskFailure(t.getMessage());
			}
		});

	}

}
