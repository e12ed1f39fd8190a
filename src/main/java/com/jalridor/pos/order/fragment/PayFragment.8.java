package com.jalridor.pos.order.fragment;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.PrintAdapter;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.jalridor.pos.print.BarcodeCreater;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Payment screen for one customer order. Once the server confirms payment it shows the receipt
 * preview, updates vouchers and sends the order to the TCP printer and manager clients.
 */
public class PayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

	public CustomerBean customerBean;
	private OrderActivity orderActivity;
	private SessionManager sessionManager;
	private StringBuffer sb;
	private TextView tv_msg, tv_sec, tv1, tv2, tv3, tv_right_print, tv_print_total, tv_print_charge, tv_print_change,
			tv_paid_amount, tv_zero;
	private TextView tv_left, tv_right, tv_cancel_order, tv_create_no_pay, btn_reTcpClient;

	private LinearLayout ll_coupon, ll_zero;
	private View view_print_change;
	public View view_pay;
	private View view_print;
	private ScrollView scrollView_print;
	private RelativeLayout rl_printers;
	private PromptDialog promptDialog;
	private ShowOrderStatusDialog showOrderStatusDialog;
	private PrintAdapter printAdapter;
	private PrintCouponAdapter couponAdapter;
	private PrintersAdapter printersAdapter;
	private boolean allowPrint;
	String orderMode;
	Handler countDownHandler;
	public PayType currentPayType;
	
	private double inputCash = 0;
	private ImageView iv;
	private int barCodeWidth, barCodeHeight;
	String tcpJson;
	private SimpleDateFormat sdf;
	public HashMap<String, TcpSendStatus> hmTcpSendStatus;
	private String printer_connect_type;

	ArrayList<CreateOrderRequest.MyCardBean> myCardBeans;
	public String waitNum;
	private ArrayList<StoreBean.PrinterMsg> alPrinters;
	private ArrayList<StoreBean.PrinterMsg> alFollows;
	private HashMap<String, String> hash;
	private ArrayList<StoreBean.PrinterMsg> alPrintersThisKitchen;
    public void success(AskOrderStatus.AskOrderStatusResponse response) {
		setButtonClickable(true);
    	if(currentPayType.pos_type==1){
    		orderActivity.myNewPrinter.openCashBox();
    	}
    	orderMode=response.orderMode;
		if (customerBean != null && customerBean.orderBean != null) {
			orderActivity.removeLocalOrder(customerBean.createTime);
		}
		if (currentPayType != null&&currentPayType.pos_type==1) {
			sb.setLength(0);
			sb.append(orderActivity.str_change);
			sb.append(": ");
			sb.append(orderActivity.str_rmb_flag);
			// Change is never negative. For example, 100 handed over against 87.5 due shows 12.50,
			// and 80 handed over shows 0.00.
			if (inputCash >= getShouldMoney()) {
				sb.append(CommonUtils.doubleToString(inputCash - getShouldMoney()));
			} else {
				sb.append(CommonUtils.doubleToString(0.00));
			}
			tv_msg.setText(sb.toString());
			tv_msg.setVisibility(View.VISIBLE);
		} else {
			tv_msg.setVisibility(View.INVISIBLE);
		}
		tv_left.setVisibility(View.INVISIBLE);
		tv_right.setVisibility(View.GONE);
		tv_right_print.setText(orderActivity.str_pay_complete);
		tv_right_print.setVisibility(View.VISIBLE);
		tv_cancel_order.setVisibility(View.GONE);
		tv_create_no_pay.setVisibility(View.GONE);
		view_pay.setVisibility(View.GONE);
		scrollView_print.fullScroll(ScrollView.FOCUS_UP);
		view_print.setVisibility(View.VISIBLE);
		printer_connect_type = LocalPreference.getInstance(orderActivity).getString(
				"printer_connect_type");
		// Only connect type "1" starts the reachability check. The result is posted to the printer
		// handler and never touches views from the background thread.
		if (printer_connect_type.equals("1")) {
			// check the front printer's reachability off the UI thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (Ping((String) sessionManager.getSettingsDetails().get("front_ip")).equals("success")) {
						CommonFileds.isPrintWifiStatusDialogShow = true;
						MyPrinter.getInstance(orderActivity).mHandler.sendEmptyMessage(161);
					} else {
						CommonFileds.isPrintWifiStatusDialogShow = false;
						MyPrinter.getInstance(orderActivity).mHandler.sendEmptyMessage(162);
					}
				}
			}).start();
		}
		promptDialog.dismiss();
		showOrderStatusDialog.dismiss();
		// The display is refreshed only when this customer is the one currently shown.
		if (orderActivity.currentBean == customerBean) {
			CommonUtils.updateDisplay(customerBean.lastFragment, true);
		}
		// Each voucher used in this order has its remaining balance updated in the scan dialog and
		// in the local database. The list is then cleared so a repeated success call cannot deduct
		// it twice.
		for (CreateOrderRequest.MyCardBean cb : myCardBeans) {
			orderActivity.scanCouponDialog.updateLeftMoney(cb.sn, cb.use_price);
			DBPosUtils.updateVoucher(orderActivity, cb, true);
		}
		myCardBeans.clear();
		// updatePrint must run before setPrinterTransfer: it sets waitNum and tcpJson, which the
		// later steps and the send methods use.
		updatePrint( response);
		setPrinterTransfer();
		
		// This reads alPrinterTransfer after setPrinterTransfer has refilled it, so the printer
		// panel matches the current store.
		if (CommonFileds.manageActivity.alPrinterTransfer != null
				&& CommonFileds.manageActivity.alPrinterTransfer.size() > 0) {
			rl_printers.setVisibility(View.VISIBLE);
		} else {
			rl_printers.setVisibility(View.GONE);
		}
		// The flag is cleared before printing, so each arming gives at most one automatic print.
		if (allowPrint) {
			allowPrint = false;
			autoPrint();
		}
		// The reconnect action runs once, on the first success after the activity is entered.
		if(orderActivity.isFristIn){
			btn_reTcpClient.performClick();
			orderActivity.isFristIn=false;
		}
		
		tv_sec.setVisibility(View.VISIBLE);
		Message msg=Message.obtain();
		msg.what=1;
		// Sending to the kitchen starts at once unless auto_send_kitchen is turned off. The
		// preference defaults to on.
		if(LocalPreference.getInstance(orderActivity).getBoolean("auto_send_kitchen", true)){
			countDownHandler.sendMessageDelayed(msg, 0);
		}
	}
	private void sendOrderToPrinter() {
		for (String ip : CommonFileds.hm_tcpPrinterClients.keySet()) {
			try {
				System.out.println("Item :" + ip + " Count:" + String.valueOf(CommonFileds.hm_tcpPrinterClients.get(ip)));
				final TcpPrinterClient tpc = CommonFileds.hm_tcpPrinterClients.get(ip);
				TcpSendStatus tss = hmTcpSendStatus.get(tpc.ip);
				// A printer is sent to only when nothing has been delivered to it yet and neither
				// isNotIn nor isAlreadyIn is set.
				if (tss.deliveryNum < 1&&!tss.isNotIn&&!tss.isAlreadyIn) {
					tpc.connect();
					// Payload fields are joined by "///": order JSON, printer name, ip, wait
					// number, then the fixed tags "printer" and "fastfood".
					tpc.send(tcpJson + "///" + tpc.printerName + "///" + tpc.ip + "///" + waitNum+"///printer///fastfood");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void sendOrderToManager() {

		for (String ip : CommonFileds.hm_tcpManagerClients.keySet()) {
			try {
				System.out.println("Item :" + ip + " Count:" + String.valueOf(CommonFileds.hm_tcpManagerClients.get(ip)));

				final TcpManagerClient tpc = CommonFileds.hm_tcpManagerClients.get(ip);
				TcpSendStatus tss = hmTcpSendStatus.get(tpc.ip);
				if (tss.deliveryNum > 0) {
					break;
				}
				tpc.connect();
				// This uses the same "///" layout as the printer payload, but with the manager
				// name and the "manager" tag.
				tpc.send(tcpJson + "///" + tpc.managerName + "///" + tpc.ip + "///" + waitNum+"///manager///fastfood");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void autoPrint() {
		if (((String) sessionManager.getSettingsDetails().get("auto_print")).equals("1")) {

			orderActivity.myNewPrinter.connectUSBPrinter(false,null);
		}
	}

	/**
	 * Builds the kitchen ticket from the order request. Set-meal parts are nested under their
	 * parent item.
	 */
	public KitchenBeanNew getKitchenBeanNew(CreateOrderRequest createOrderRequest) {
		HashMap<Integer, KitchenGoodsNew> map = new HashMap<Integer, KitchenGoodsNew>();
		KitchenBeanNew kb = new KitchenBeanNew();
		kb.wait_num = createOrderRequest.wait_num + "";
		kb.storeorder_id = "" + createOrderRequest.storeorder_id;
		kb.parent_order_sn = createOrderRequest.user_order_sn;
		kb.pay_success_date = createOrderRequest.enterdate;
		kb.pos_id = createOrderRequest.pos_id + "";
		kb.pos_cashier_userid = createOrderRequest.pos_cashier_userid;
		kb.cashier_username = createOrderRequest.cashier_username;
		kb.pos_name = createOrderRequest.pos_name;
		kb.store_id = createOrderRequest.stores_id+"";
		kb.order_mark = createOrderRequest.order_mark;
		kb.pos_order_price = createOrderRequest.pos_order_price;
		for (CreateOrderRequest.CartGoods cg : createOrderRequest.list) {
			// set-meal items are attached to their parent goods entry
			if (cg.set_meal_goods_id > 0) {
				KitchenGoodsNew kgn = map.get(cg.set_meal_goods_id);
				if (kgn != null) {
					InnerKitchenGoodsNew ikgn = new InnerKitchenGoodsNew();
					ikgn.goods_id = cg.goods_id;
					ikgn.goods_price = cg.showPrice;
					ikgn.goods_name = cg.goods_name;
					// A fractional quantity is truncated: 1.5 becomes 1.
					ikgn.goods_qty = (int) cg.goods_qty;
					try{
						ikgn.print_pos_id_str=cg.print_pos_id_str;
					}catch(Exception e){
						e.printStackTrace();
					}
					if (kgn.son_list == null) {
						kgn.son_list = new ArrayList<InnerKitchenGoodsNew>();
					}
					kgn.son_list.add(ikgn);
				}
			} else {
				KitchenGoodsNew kgn = new KitchenGoodsNew();
				kgn.goods_id = cg.goods_id;
				kgn.goods_price = cg.showPrice;
				kgn.goods_name = cg.goods_name;
				kgn.goods_qty = (int) cg.goods_qty;
				kgn.goods_type_id = cg.goods_type_id + "";
				kgn.goods_type_name = cg.goods_type_name;
				kgn.is_set_meal = cg.is_set_meal;
				kgn.weightprc = cg.weightprc;
				kgn.weightqty = cg.weightqty;
				try{
					kgn.print_pos_id_str = cg.print_pos_id_str;
				}catch(Exception e){
					e.printStackTrace();
				}
				// If two top-level items share a goods_id, the later one replaces the earlier in
				// the map. Later set-meal parts then attach to that later entry, while both items
				// stay in kb.list.
				map.put(cg.goods_id, kgn);
				// kb.list stays null when the order has no top-level items.
				if (kb.list == null) {
					kb.list = new ArrayList<KitchenGoodsNew>();
				}
				kb.list.add(kgn);
			}
		}
		return kb;
	}

	private void setPrinterTransfer() {
		alPrinters = CommonFileds.currentStore.printerMsgs;
		alFollows = CommonFileds.currentStore.followMsgs;

		// Both shared lists are emptied and refilled from the current store's printers, so no
		// entries from the previous order remain.
		CommonFileds.manageActivity.alPrinterTransfer.clear();

		alPrintersThisKitchen = CommonFileds.manageActivity.alPrinterThisKitchen;
		alPrintersThisKitchen.clear();
		for (StoreBean.PrinterMsg pmt : alPrinters) {
			alPrintersThisKitchen.add(pmt);
		}
		CommonFileds.manageActivity.alPrinterTransfer.addAll(alPrintersThisKitchen);
		makeTcpSendStatusHash();
	}

	private void getTcpSendObj(CreateOrderRequest request) {
		// A missing wait number is taken from waitNum. An empty or non-numeric waitNum leaves it
		// at 0.
		if (request.wait_num == 0) {
			try {
				request.wait_num = Integer.parseInt(waitNum);
			} catch (Exception e) {
				request.wait_num = 0;
			}
		}
		KitchenBeanNew kbn = getKitchenBeanNew(request);
		hash = CommonUtils.getKitchenBeanPrinterHash(kbn);
		String tempJson = new Gson().toJson(request);
		tcpJson = tempJson;
		printersAdapter.tcpJson = tcpJson;
		printersAdapter.wait_num = waitNum;

	}

	private void updatePrint(AskOrderStatus.AskOrderStatusResponse response) {
		sb.setLength(0);
		// The wait number is shown only when wait_num_status is 1. Otherwise waitNum becomes ""
		// and that empty field is what the TCP payload carries.
		if (response.wait_num_status == 1) {
			sb.append(orderActivity.str_wait_num);
			sb.append("  ");
			sb.append(response.wait_num);
			waitNum = response.wait_num + "";
			sb.append("\n");
		} else {
			waitNum = "";
		}

		// This adds a blank line between the wait number and the store name.
		if (sb.length() > 0) {
			sb.append("\n");
		}
		sb.append(CommonUtils.getPrintStoreName());
		tv1.setText(sb.toString());
		sb.setLength(0);
		if (CommonFileds.currentStore.stores_tel != null && CommonFileds.currentStore.stores_tel.trim().length() > 0) {
			sb.append(orderActivity.str_phone);
			sb.append("：");
			sb.append(CommonFileds.currentStore.stores_tel.trim());
		}
		if (CommonFileds.currentStore.geoloc_address != null
				&& CommonFileds.currentStore.geoloc_address.trim().length() > 0) {
			sb.append("\n");
			sb.append(orderActivity.str_addr);
			sb.append("：");
			sb.append(CommonFileds.currentStore.geoloc_address.trim());
		}
		if (CommonFileds.currentChecker.cashier_username != null
				&& CommonFileds.currentChecker.cashier_username.trim().length() > 0) {
			sb.append("\n");
			sb.append(orderActivity.str_cashier);
			sb.append("：");
			sb.append(CommonFileds.currentChecker.cashier_username.trim());
		}


		tv2.setText(sb.toString());
		// Server-assigned ids and the entry date are copied in before serializing, so the kitchen
		// JSON carries them.
		CreateOrderRequest createOrderRequest = getCreateOrderRequest(false);
		createOrderRequest.user_order_id = response.user_order_id;
		createOrderRequest.user_order_sn = response.user_order_sn;
		createOrderRequest.storeorder_id=response.storeorder_id;
		createOrderRequest.enterdate=response.enterdate;
		getTcpSendObj(createOrderRequest);
		printAdapter.updateData(createOrderRequest.list);
		if (createOrderRequest.card_arr != null && createOrderRequest.card_arr.size() > 0) {
			ll_coupon.setVisibility(View.VISIBLE);
			couponAdapter.updateData(createOrderRequest.card_arr);
		} else {
			ll_coupon.setVisibility(View.GONE);
			// The coupon list is emptied so coupons from a previous order do not stay on the
			// receipt.
			couponAdapter.getCardBeans().clear();
			couponAdapter.notifyDataSetChanged();
		}

		if (customerBean.round_price != 0) {
			ll_zero.setVisibility(View.VISIBLE);
			tv_zero.setText(CommonUtils.doubleToString(customerBean.round_price));
		} else {
			ll_zero.setVisibility(View.GONE);
		}

		sb.setLength(0);
		sb.append(CommonUtils.doubleToString(customerBean.total));

		tv_print_total.setText(sb.toString());
		sb.setLength(0);
		// For cash, the charge line shows the cash handed over. For other payment types it shows
		// the amount due.
		if(currentPayType!=null&&currentPayType.pos_type==1){
			sb.append(CommonUtils.doubleToString(inputCash));
		}else{
			sb.append(CommonUtils.doubleToString(getShouldMoney()));
		}
		
		tv_print_charge.setText(sb.toString());
		if (currentPayType != null&&currentPayType.pos_type==1) {
			sb.setLength(0);
			view_print_change.setVisibility(View.VISIBLE);
			if (inputCash >= getShouldMoney()) {
				sb.append(CommonUtils.doubleToString(inputCash - getShouldMoney()));
			} else {
				sb.append("0.00");
			}
			tv_print_change.setText(sb.toString());
		} else {
			view_print_change.setVisibility(View.GONE);
		}
		tv_paid_amount.setText(CommonUtils.doubleToString(getShouldMoney()));
		sb.setLength(0);
		sb.append(orderActivity.str_payment);
		sb.append("：");
		sb.append(CommonUtils.getPayTypeName(currentPayType));
		sb.append("\n");
		if (customerBean.memberBean != null) {
			sb.append(orderActivity.str_member_name);
			sb.append("：");
			if (customerBean.memberBean.fullname != null && customerBean.memberBean.fullname.trim().length() != 0) {
				sb.append(customerBean.memberBean.fullname.trim());
			} else {
				sb.append(customerBean.memberBean.mobilenum);
			}
			sb.append("\n");
		}
		sb.append(orderActivity.str_pay_time);
		// If the server sends no entry date, the local time is used.
		if (response.enterdate != null && response.enterdate.trim().length() != 0) {
			sb.append(response.enterdate.trim());
		} else {

			sb.append(sdf.format(new Date()));
		}
		sb.append("\n");
		sb.append(orderActivity.str_pos_id);
		sb.append("：");
		sb.append(CommonFileds.currentPos.pos_history_id);
		if (response.user_order_sn != null) {
			sb.append("\n");
			sb.append(orderActivity.str_order_number);
			sb.append("：");
			sb.append(response.user_order_sn);
			tv3.setText(sb.toString());
			// The barcode encodes the short order number kept in the tag. If barcode creation
			// fails, the image is hidden instead of the whole receipt.
			tv3.setTag(PrintUtils.getShortOrderSN(response.user_order_sn));
			try {
				Bitmap bitmap_barcode = BarcodeCreater.creatBarcode(orderActivity, tv3.getTag().toString(),
						barCodeWidth, barCodeHeight, true, 1);

				iv.setImageBitmap(bitmap_barcode);
				iv.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				iv.setVisibility(View.GONE);
			}
		} else {
			tv3.setText(sb.toString());
			iv.setVisibility(View.GONE);
		}
		setNeedLength();
	}

  // measures the widest quantity and amount columns in GB2312 bytes
  private void setNeedLength() {
	  maxRight=0;
	  maxMiddle=0;
	  for (CreateOrderRequest.CartGoods cg : printAdapter.getCartGoodsBeans()) {
		    String left = cg.goods_qty+" "+cg.sale_unit_name;
			int length=left.getBytes(Charset.forName("GB2312")).length;
			if(maxMiddle<length){
				maxMiddle=length;
			}
			// The amount column is the formatted unit price times the quantity.
			String right = CommonUtils.doubleToString(CommonUtils.getFormatNumber(cg.showPrice)
					* cg.goods_qty);
			int length2=right.getBytes(Charset.forName("GB2312")).length;
			if(maxRight<length2){
				maxRight=length2;
			}
	  }
	   	 
   }
private int maxMiddle;
private int maxRight;

}
