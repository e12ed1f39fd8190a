package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface
{
	private int typeFlag;

	Handler countDownHandler;
	Handler countDownHandler_forbit_btnsure;
	Handler countDownHandler_auto_close;
	int countDownNumber;//倒计时
	public String waitNum;

	public LinearLayout ll_transfer;
	public ImageView iv_status;
	public LinearLayout ll_transfer_mode;
	public ImageView iv_transfer_no;
	public LinearLayout ll_transfer_no;

	CreateDineOrder.CreateDineOrderResponse waiMaiResponse;
	private String kitchen_transfer_mode;
	private KitchenBeanNew kitchenBeanNew;
	public HashMap<String,TcpSendStatus> hmTcpSendStatus;
	public boolean allTransferedKitchen;
	private String tcpJson;
	private HashMap<String,String> hash;
	private String tcpJsonAll;
	private Gson gson;
	private boolean allowPrint;
	private boolean notSendToKitchen;
	public CustomerDineBean customerBean;
	private TextView tv_cancel_countdown;
	private TextView tv_sec;

	private SessionManager sessionManager;
	/**
	 * Orders by is_set_meal descending, e.g. 1 before 0. Collections.sort is stable, so items with
	 * equal is_set_meal keep their cart order.
	 */
	public class Compare implements Comparator<CreateOrderRequest.CartGoods> {
		@Override
		public int compare(CreateOrderRequest.CartGoods lhs, CreateOrderRequest.CartGoods rhs) {
			return rhs.is_set_meal - lhs.is_set_meal;
		}
	}
	/**
	 * Builds the kitchen ticket from noTransferKitchenList only, sorting that list in place. It
	 * also rewrites request.short_table_flag_sn. Needs customerBean.currentRecord to be non-null;
	 * diningType is always "takeout" and transfer_kitchen_order is the current time in
	 * milliseconds.
	 */
	public KitchenBeanNew getKitchenBeanNew(CreateDineOrder.CreateDineOrderRequest request)
	{
		KitchenBeanNew result=new KitchenBeanNew();
		HashMap<Integer, KitchenGoodsNew> hm_bean = new HashMap<>();
		String transfer_time = System.currentTimeMillis() + "";
		result.diningType= "takeout";
		result.storeorder_id="" + request.storeorder_id;
		result.parent_order_sn = request.user_order_sn;
		result.pay_success_date = request.enterdate;
		result.pos_id = request.pos_id + "";
		result.pos_cashier_userid = request.pos_cashier_userid;
		result.cashier_username = request.cashier_username;
		result.pos_name = request.pos_name;
		result.store_id = request.stores_id + "";
		result.order_mark = request.order_mark;
		result.wait_num = request.wait_num + "";
		result.table_flag_sn = request.table_flag_sn;
		result.short_table_flag_sn = request.short_table_flag_sn;
		result.table_name = request.table_name;
		result.table_category_name = request.table_category_name;
		result.pos_order_price = request.pos_order_price;
		result.user_name = request.user_name;
		result.phone = request.phone;
		result.address = request.address;
		result.eamil = request.eamil;
		result.meal_pick_up_time = request.meal_pick_up_time;
		if(customerBean.currentRecord.memberBean!=null)
			result.json_member = gson.toJson(customerBean.currentRecord.memberBean);
		result.rmkname_arr = request.rmkname_arr;
		result.transfer_kitchen_order = transfer_time;
		result.total_transferd = customerBean.currentRecord.total;
		result.couponStr = request.couponStr;
		result.stampaStr = request.stampaStr;
		result.deductMoney = request.deductMoney;
		double serviceCharge = 0;
		if(customerBean.currentDineRecord!=null) {
			serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
		}
		// serviceCharge stays 0 without a dine record. With a factor of 0.1 and a total of 200,
		// service_total is 20.
		result.service_total = customerBean.currentRecord.total * serviceCharge;
		try {
			// Keeps the last four characters of the table sn, e.g. "A1B2C3D4" gives "C3D4". A null
			// or shorter sn throws and falls back to "". This overwrites
			// request.short_table_flag_sn, which later goes into the serialized JSON.
			// result.short_table_flag_sn was already copied above from the earlier value.
			request.short_table_flag_sn = customerBean.currentDineRecord.table_flag_sn.substring(customerBean.currentDineRecord.table_flag_sn.length() - 4);
		} catch (Exception e) {
			request.short_table_flag_sn = "";
		}

		String location = "";
		// Types 0, 1 and 3 prefix the category name, giving e.g. "Hall - T5（C3D4）". Other types
		// show only the table name and short sn.
		if ( customerBean.currentDineRecord.type == 0 || customerBean.currentDineRecord.type == 1 || customerBean.currentDineRecord.type == 3) {
			location = customerBean.currentDineRecord.category_name + " - " + customerBean.currentDineRecord.table_name + "（" + request.short_table_flag_sn + "）";
		} else {
			location = customerBean.currentDineRecord.table_name + "（" + request.short_table_flag_sn + "）";
		}
		result.location = location;
		// set-meal parents sort first so their children can be attached
		Collections.sort(request.noTransferKitchenList, new Compare());
		for (CreateOrderRequest.CartGoods goodsBean : request.noTransferKitchenList) {
			// A child whose set_meal_goods_id matches no parent already in hm_bean is dropped
			// without trace. Parents are keyed by goods_id, so if two parents share a goods_id,
			// children attach to the later one.
			if (goodsBean.set_meal_goods_id > 0) {
				KitchenGoodsNew kitchenGoodsBean = hm_bean.get(goodsBean.set_meal_goods_id);
				if (kitchenGoodsBean != null) {
					InnerKitchenGoodsNew innerKitchenGoodsBean = new InnerKitchenGoodsNew();
					innerKitchenGoodsBean.goods_id = goodsBean.goods_id;
					innerKitchenGoodsBean.goods_price = goodsBean.showPrice;
					innerKitchenGoodsBean.goods_name = goodsBean.goods_name;
					// The int cast truncates, so a quantity of 1.5 becomes 1. Weighed goods also
					// carry weightqty.
					innerKitchenGoodsBean.goods_qty = (int) goodsBean.goods_qty;
					innerKitchenGoodsBean.rule_list_gather = goodsBean.rule_list_gather;
					innerKitchenGoodsBean.str_specification = goodsBean.str_specification;
					innerKitchenGoodsBean.force_new_page = goodsBean.force_new_page;
					innerKitchenGoodsBean.page_num = goodsBean.page_num;
					try {
						innerKitchenGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str;
					}catch (Exception e){e.printStackTrace();}
					if (kitchenGoodsBean.son_list == null)
						kitchenGoodsBean.son_list = new ArrayList<>();
					kitchenGoodsBean.son_list.add(innerKitchenGoodsBean);

				}
			} else {
				KitchenGoodsNew kitchenGoodsBean = new KitchenGoodsNew();
				kitchenGoodsBean.goods_id = goodsBean.goods_id;
				kitchenGoodsBean.goods_price = goodsBean.showPrice;
				kitchenGoodsBean.goods_name = goodsBean.goods_name;
				kitchenGoodsBean.goods_qty = (int) goodsBean.goods_qty;
				kitchenGoodsBean.goods_type_id = "" + goodsBean.goods_type_id;
				kitchenGoodsBean.goods_type_name = goodsBean.goods_type_name;
				kitchenGoodsBean.is_set_meal = goodsBean.is_set_meal;
				kitchenGoodsBean.weightprc = goodsBean.weightprc;
				kitchenGoodsBean.weightqty = goodsBean.weightqty;
				kitchenGoodsBean.cartstatus_id = goodsBean.cartstatus_id;
				kitchenGoodsBean.str_goods_tags = goodsBean.str_goods_tags;
				try {
					kitchenGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str;
				}catch (Exception e){e.printStackTrace();}
				hm_bean.put(goodsBean.goods_id, kitchenGoodsBean);
				if (result.list == null)
					result.list = new ArrayList<>();
				result.list.add(kitchenGoodsBean);

			}
		}
		return result;
	}


	/**
	 * Same as getKitchenBeanNew but over request.list, the whole cart, which it also sorts in
	 * place.
	 */
	public KitchenBeanNew getKitchenBeanNewAll(CreateDineOrder.CreateDineOrderRequest request)
	{
		KitchenBeanNew result=new KitchenBeanNew();
		HashMap<Integer, KitchenGoodsNew> hm_bean = new HashMap<>();
		String transfer_time = System.currentTimeMillis() + "";
		result.diningType = "takeout";
		result.storeorder_id="" + request.storeorder_id;
		result.parent_order_sn = request.user_order_sn;
		result.pay_success_date = request.enterdate;
		result.pos_id = request.pos_id + "";
		result.pos_cashier_userid = request.pos_cashier_userid;
		result.cashier_username = request.cashier_username;
		result.pos_name = request.pos_name;
		result.store_id = request.stores_id + "";
		result.order_mark = request.order_mark;
		result.wait_num = request.wait_num + "";
		result.table_flag_sn = request.table_flag_sn;
		result.short_table_flag_sn = request.short_table_flag_sn;
		result.table_name = request.table_name;
		result.table_category_name = request.table_category_name;
		result.pos_order_price = request.pos_order_price;
		result.user_name = request.user_name;
		result.phone = request.phone;
		result.address = request.address;
		result.eamil = request.eamil;
		result.meal_pick_up_time = request.meal_pick_up_time;
		if(customerBean.currentRecord.memberBean!=null)
			result.json_member = gson.toJson(customerBean.currentRecord.memberBean);
		result.rmkname_arr = request.rmkname_arr;
		result.transfer_kitchen_order = transfer_time;
		result.total_transferd = customerBean.currentRecord.total;
		result.couponStr = request.couponStr;
		result.stampaStr = request.stampaStr;
		result.deductMoney = request.deductMoney;
		double serviceCharge = 0;
		if(customerBean.currentDineRecord!=null) {
			serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
		}
		result.service_total = customerBean.currentRecord.total * serviceCharge;

		try {
			request.short_table_flag_sn = customerBean.currentDineRecord.table_flag_sn.substring(customerBean.currentDineRecord.table_flag_sn.length() - 4);
		} catch (Exception e) {
			request.short_table_flag_sn = "";
		}

		String location = "";
		if ( customerBean.currentDineRecord.type == 0 || customerBean.currentDineRecord.type == 1 || customerBean.currentDineRecord.type == 3) {
			location = customerBean.currentDineRecord.category_name + " - " + customerBean.currentDineRecord.table_name + "（" + request.short_table_flag_sn + "）";
		} else {
			location = customerBean.currentDineRecord.table_name + "（" + request.short_table_flag_sn + "）";
		}
		result.location = location;

		// set-meal parents sort first so their children can be attached
		Collections.sort(request.list, new Compare());
		for (CreateOrderRequest.CartGoods goodsBean : request.list) {
			if (goodsBean.set_meal_goods_id > 0) {
				KitchenGoodsNew kitchenGoodsBean = hm_bean.get(goodsBean.set_meal_goods_id);
				if (kitchenGoodsBean != null) {
					InnerKitchenGoodsNew innerKitchenGoodsBean = new InnerKitchenGoodsNew();
					innerKitchenGoodsBean.goods_id = goodsBean.goods_id;
					innerKitchenGoodsBean.goods_price = goodsBean.showPrice;
					innerKitchenGoodsBean.goods_name = goodsBean.goods_name;
					innerKitchenGoodsBean.goods_qty = (int) goodsBean.goods_qty;
					innerKitchenGoodsBean.rule_list_gather = goodsBean.rule_list_gather;
					innerKitchenGoodsBean.str_specification = goodsBean.str_specification;
					innerKitchenGoodsBean.force_new_page = goodsBean.force_new_page;
					innerKitchenGoodsBean.page_num = goodsBean.page_num;
					try {
						innerKitchenGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str;
					}catch (Exception e){e.printStackTrace();}
					if (kitchenGoodsBean.son_list == null)
						kitchenGoodsBean.son_list = new ArrayList<>();
					kitchenGoodsBean.son_list.add(innerKitchenGoodsBean);

				}
			} else {
				KitchenGoodsNew kitchenGoodsBean = new KitchenGoodsNew();
				kitchenGoodsBean.goods_id = goodsBean.goods_id;
				kitchenGoodsBean.goods_price = goodsBean.showPrice;
				kitchenGoodsBean.goods_name = goodsBean.goods_name;
				kitchenGoodsBean.goods_qty = (int) goodsBean.goods_qty;
				kitchenGoodsBean.goods_type_id = "" + goodsBean.goods_type_id;
				kitchenGoodsBean.goods_type_name = goodsBean.goods_type_name;
				kitchenGoodsBean.is_set_meal = goodsBean.is_set_meal;
				kitchenGoodsBean.weightprc = goodsBean.weightprc;
				kitchenGoodsBean.weightqty = goodsBean.weightqty;
				kitchenGoodsBean.cartstatus_id = goodsBean.cartstatus_id;
				kitchenGoodsBean.str_goods_tags = goodsBean.str_goods_tags;
				try {
					kitchenGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str;
				}catch (Exception e){e.printStackTrace();}
				hm_bean.put(goodsBean.goods_id, kitchenGoodsBean);
				if (result.list == null)
					result.list = new ArrayList<>();
				result.list.add(kitchenGoodsBean);

			}
		}
		return result;
	}
	public TcpSendStatus tcpSendStatus;
	private DineActivity dineActivity;

	/**
	 * Always returns a new list, empty when card_arr is null or empty.
	 */
	private ArrayList<CreateOrderRequest.MyCardBean> getCardsFromResponse(CreateDineOrder.CreateDineOrderResponse result){
		ArrayList<CreateOrderRequest.MyCardBean> cardList = new ArrayList<>();
		if(result.card_arr != null && result.card_arr.size() > 0)
		{
			for(CreateDineOrder.MyCardBeanTemp  card_temp : result.card_arr)
				cardList.add(card_temp);
		}

		return cardList;
	}

	private void doSuccess(CreateDineOrder.CreateDineOrderResponse result) {

		if( notSendToKitchen){
			judgePrintOptions();
		}else {
			if (kitchen_transfer_mode.equals("net")) {
				judgePrintOptions();
				transferKitchenWaimai(result,2);
			} else {
				judgePrintOptions();
				waiMaiResponse = result;
				if (allowPrint) {
					// allowPrint is cleared before printing, so a repeated success callback does
					// not print the order again.
					allowPrint = false;
					autoPrint();
				}
				// Only on the first entry is a TCP reconnect triggered, through the same path as
				// the button.
				if (dineActivity.isFristIn) {
					btn_reTcpClient.performClick();
					dineActivity.isFristIn = false;
				}
			}
		}

		Message msg = null;


		// The kitchen-send countdown starts only for typeFlag 1 in tcp mode when auto_send_kitchen
		// (default true) is on and not everything is transferred. Its first tick is immediate,
		// while the confirm button stays disabled with the label counting from 6 in one-second
		// steps. If those last two conditions fail, only the cancel label is shown and no
		// countdown runs.
		if(typeFlag == 1 && kitchen_transfer_mode.equals("tcp") ) {
			tv_cancel_countdown.setVisibility(View.VISIBLE);
			//添加自动发单厨房配置
			boolean isSend = LocalPreference.getInstance(dineActivity).getBoolean("auto_send_kitchen",true);
			if(!allTransferedKitchen && isSend){
				countDownNumber = 2;
				tv_sec.setVisibility(View.VISIBLE);
				msg = Message.obtain();
				msg.what = 1;
				msg.obj = 1;
				countDownHandler.sendMessageDelayed(msg, 0);
				setBtnsureEnable(false);
				tv_pay_complete.setText( dineActivity.str_pay_complete  + " 6 ");

				dineActivity.forbit_btnsure = true;
				msg = Message.obtain();
				msg.what = 6;
				msg.obj = 6;
				countDownHandler_forbit_btnsure.sendMessageDelayed(msg, 1000);
			}
		}
		else{
			// Every other case runs the auto-close countdown from 5, first tick after one second.
			tv_cancel_countdown.setVisibility(View.VISIBLE);
			msg = Message.obtain();
			msg.what = 5;
			msg.obj = 5;
			tv_pay_complete.setText( dineActivity.str_pay_complete );
			tv_pay_complete.setText( dineActivity.str_pay_complete  + " 5 ");
			countDownHandler_auto_close.sendMessageDelayed(msg, 1000);
		}


	}
	private TextView tv_pay_complete;
	private TextView btn_reTcpClient;


	private void setTransferMode(View v) {
		ll_transfer = (LinearLayout) v.findViewById(R.id.ll_transfer);

		ll_transfer.setVisibility(View.GONE);

		// Only the stored value "net" selects net mode; null or anything else means tcp.
		String transfer_kitchen_way = LocalPreference.getInstance(dineActivity).getString("transfer_kitchen_way");
		if(transfer_kitchen_way!=null && transfer_kitchen_way.equals("net")){
			kitchen_transfer_mode = "net";
		}else{
			kitchen_transfer_mode = "tcp";
		}
		ll_transfer_mode = (LinearLayout) v.findViewById(R.id.ll_transfer_mode);
		iv_status = (ImageView) v.findViewById(R.id.iv_status);
		ll_transfer_no = (LinearLayout) v.findViewById(R.id.ll_transfer_no);
		iv_transfer_no = (ImageView) v.findViewById(R.id.iv_transfer_no);


		// Only type 2 offers the mode toggle; every other type is forced to tcp whatever the
		// preference says, so doSuccess takes the net path only for type 2.
		boolean canNET = ((customerBean.currentDineRecord.type == 2) ) ;
		if (canNET) {
			ll_transfer_mode.setVisibility(View.VISIBLE);
			if(kitchen_transfer_mode.equals("net")) {
				iv_status.setImageResource(R.drawable.icon_selected);
			}else {
				iv_status.setImageResource(R.drawable.icon_unselected);
			}
			addClickListener(ll_transfer_mode);
			addClickListener(ll_transfer_no);
			ll_transfer_mode.setVisibility(View.VISIBLE);
			ll_transfer_no.setVisibility(View.VISIBLE);
		} else {
			ll_transfer_mode.setVisibility(View.GONE);
			ll_transfer_no.setVisibility(View.GONE);
			kitchen_transfer_mode = "tcp";
		}



	}

	private void sendOrderToPrinter() {
		for (String key : CommonFileds.hm_tcpPrinterClients.keySet()) {
			try {
				System.out.println("Item :" + key + " Count:" + CommonFileds.hm_tcpPrinterClients.get(key));
				TcpPrinterClient tcpPrinterClient = CommonFileds.hm_tcpPrinterClients.get(key);
				String ip = tcpPrinterClient.ip;
				if (ip != null && ip.trim().length() > 0) {
					TcpSendStatus tcpSendStatus1 = hmTcpSendStatus.get(tcpPrinterClient.ip);
					// Sends only to printers that have no recorded delivery and are flagged
					// neither isNotIn nor isAlreadyIn. An ip with no status entry throws and is
					// skipped by the catch below.
					if (tcpSendStatus1.deliveryNum < 1 && !tcpSendStatus1.isNotIn && !tcpSendStatus1.isAlreadyIn) {
						tcpPrinterClient.connect();
						String printerType = tcpPrinterClient.printerType;
						// Message fields are joined with "///": json, name, ip, wait number,
						// printer type, then "takeout". Printer types other than "printer" and
						// "follow" receive nothing.
						if (printerType.equals("printer")) {
							tcpPrinterClient.send(tcpJson + "///" + tcpPrinterClient.printerName + "///" + tcpPrinterClient.ip + "///" + waitNum + "///"
									+ tcpPrinterClient.printerType + "///takeout");
						}
						else if (printerType.equals("follow")) {//follow printers get the full order
							tcpPrinterClient.send(tcpJsonAll + "///" + tcpPrinterClient.printerName + "///" + tcpPrinterClient.ip + "///" + waitNum + "///"
									+ tcpPrinterClient.printerType + "///takeout");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}



	private void sendOrderToManager() {
		for (String key : CommonFileds.hm_tcpManagerClients.keySet()) {
			try {
				System.out.println("Item :" + key + " Count:" + CommonFileds.hm_tcpManagerClients.get(key));
				TcpManagerClient tcpManagerClient = CommonFileds.hm_tcpManagerClients.get(key);
				tcpSendStatus = hmTcpSendStatus.get(tcpManagerClient.ip);


				// Returns from the method rather than skipping this client, so managers after it
				// in map iteration order are not sent to either.
				if(tcpSendStatus.deliveryNum > 0 ){
					return;
				}
				tcpManagerClient.connect();
				tcpManagerClient.send(tcpJson+"///"+tcpManagerClient.managerName+"///"+tcpManagerClient.ip +"///"+ waitNum +"///manager///takeout");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void autoPrint() {
		String auto_print = (String) sessionManager.getSettingsDetails().get("auto_print");
		// A missing auto_print setting counts as enabled.
		if(auto_print == null) auto_print = "1";

		if (auto_print.equals("1")) {
			if(!LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0"))//是否已經配置打印機
			{
				goToPrint();
			}
		}
	}

	private String getStampaStr1(Context context,StringBuffer buffer,int textSize, ArrayList<CartDetails.StampaGroupBean> alGroupBean) {
		// Clears the caller's buffer first, so it can be reused across calls.
		buffer.setLength(0);
		String title = null;
		for (CartDetails.StampaGroupBean stampaGroupBean :alGroupBean){

			if(stampaGroupBean.goods_name!=null && stampaGroupBean.goods_name.trim().length()>0){
				// title carries over from the previous group when goods_name is blank, and stays
				// null if the first group has none.
				title = context.getString(R.string.str_use_something1,stampaGroupBean.goods_name);
			}



			buffer.append(PrintUtils.printTwoDataK(dineActivity,title,stampaGroupBean.item.size() +context.getString(R.string.str_unit),textSize)  + "\n");
		}
		String stampaStr = buffer.toString();
		// The result always ends with a newline; an empty group list yields just "\n".
		if(!stampaStr.endsWith("\n")){
			stampaStr = stampaStr + "\n";
		}

		return stampaStr;
	}
	/**
	 * Order matters here: tcpJsonAll is serialized while request.list still holds the whole cart,
	 * and only then is request.list swapped for noTransferKitchenList, so tcpJson carries just the
	 * untransferred items. Swapping the two steps would make both strings identical. The swap
	 * stays on request after this returns.
	 */
	private void getTcpSendObj(CreateDineOrder.CreateDineOrderRequest request) {
		kitchenBeanNew = getKitchenBeanNew(request);
		hash = CommonUtils.getKitchenBeanPrinterHash(kitchenBeanNew);
		tcpJsonAll = new Gson().toJson(request);
		request.list = request.noTransferKitchenList;

		tcpJson = new Gson().toJson(request);
		printersAdapter.tcpJson = tcpJson;
		printersAdapter.tcpJsonAll = tcpJsonAll;
		printersAdapter.wait_num = waitNum;
	}
	private PrintersAdapter printersAdapter;
}
