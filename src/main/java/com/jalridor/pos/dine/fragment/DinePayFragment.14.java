package com.jalridor.pos.dine.fragment;

import android.view.View;
import android.widget.TextView;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintStampaGroupAdapter;
import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapPayMeResponse;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.jalridor.pos.print.MyPrinter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Dine-in checkout screen. It builds the ESC/POS receipt for the current table and can add a
 * card-terminal slip when the "terminal_info" preference is on.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

	private DineActivity dineActivity;
	private SessionManager sessionManager;
	public CustomerDineBean customerBean;
	private PrintCouponAdapter couponAdapter;
	private PrintStampaGroupAdapter stampaGroupAdapter;
	/**
	 * int_n_print is the number of counted receipt copies. int_n_print_temp is -1 when there is no
	 * extra terminal copy; otherwise it is set equal to int_n_print, which marks one uncounted
	 * first copy.
	 */
	public int int_n_print, int_n_print_temp;
	public PayType currentPayType;
	private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes;
	private TextView tv1, tv2, tv3;
	private double inputCash = 0;
	private StringBuffer sb;
	public boolean payPrinter;
	public String printerName;
	private SimpleDateFormat sdf;
	/**
	 * Stays false until the first counted copy is built. Every copy after that gets the reprint
	 * banner.
	 */
	private boolean isPrinted = false;

	/**
	 * Lists only payment types with a positive amount, under the payment heading. The shared
	 * buffer is cleared first, so its earlier contents are lost.
	 */
	private String getSeperateStr(StringBuffer sb) {
		sb.setLength(0);
		sb.append(dineActivity.str_payment + "\n");
		for (PaymentBean.PaymentBean1 bean : seperatePayTypes) {
			if (bean.price > 0) {
				String temp = PrintUtils.printTwoData(dineActivity, bean.pay_name, CommonUtils.doubleToString(bean.price), false);
				sb.append(temp + "\n");
			}
		}
		String result = sb.toString();
		if (result.endsWith("\n")) return result;
		return result + "\n";
	}

	public void print() {
		// Used as a fraction of the total. With a total of 100 and a rate of 0.1, the service
		// charge line shows 10 and the amount due is 110.
		double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);

		String divider = PrintUtils.getDividerStr(dineActivity) + "\n";
		EscCommand esc = new EscCommand();
		// The printer is initialised once. All copies are appended to this one command and sent
		// together in a single print call after the loop.
		esc.addInitializePrinter();


		// With terminal data and n_print 2, this builds three receipts: a merchant copy (temp 2 to
		// 1), a customer copy (temp to -1, n to 1), and a merchant copy with the reprint banner (n
		// to 0).
		while (int_n_print > 0 || int_n_print_temp > 0) {
			if (CommonFileds.currentPos != null) {
				PrintUtils.printHeaderOrFooter(true, CommonFileds.currentPos, esc, dineActivity.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
			}

			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2); // Set the width and height of the text

			if (payPrinter) {
				sb.setLength(0);
				sb.append(dineActivity.str_location);
				sb.append(": ");
				sb.append(customerBean.currentDineRecord.category_name + " - " + customerBean.currentDineRecord.table_name);
				sb.append("\n");

				// Record type 2 prints the wait number. Every other type prints table_flag as the
				// meal number.
				if (dineActivity.dineFragment.currentDineBean.currentDineRecord.type == 2) {
					sb.append(dineActivity.str_wait_num);
					sb.append(": ");
					sb.append(customerBean.currentDineRecord.wait_num);
				}
				else {
					sb.append(dineActivity.str_meal_number);
					sb.append(": ");
					sb.append(customerBean.currentDineRecord.table_flag);
				}
				sb.append("\n");
				sb.append("\n");
				sb.append(printerName + "\n");
				esc.addText(sb.toString());
			}
			else {
				esc.addText(tv1.getText().toString() + "\n");
			}
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1); // Set the width and height of the text
			esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
			if (!payPrinter) {
				esc.addText("\n" + tv2.getText().toString() + "\n");
			}
			esc.addText(divider);

			if (payPrinter) {
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2); // Set the width and height of the text
			}
			else {
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1); // Set the width and height of the text
			}
			String temp = getGoodsStr(sb);
			esc.addText(temp);
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1); // Set the width and height of the text
			if (serviceCharge > 0) {
				esc.addText(divider);
				esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_service_charge, CommonUtils.doubleToString(customerBean.currentRecord.total * serviceCharge)) + "\n");
			}
			esc.addText(divider);

			if (!payPrinter) {
				// print total during paying
				esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

				// For example, a total of 100 with a 0.1 rate gives 110. The average is computed
				// and printed only for more than one person, so 110 for 4 people prints 27.5.
				double should_money = customerBean.currentRecord.total * (serviceCharge + 1);
				int people_number = customerBean.currentDineRecord.people;
				double average = people_number > 1 ? should_money / people_number : 0;
				String meal_time = customerBean.currentDineRecord.meal_time;

				if (payPrinter) {
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_total, CommonUtils.doubleToString(should_money), false) + "\n");
				}
				else {
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
					String str = PrintUtils.printTwoData(dineActivity, dineActivity.str_total, CommonUtils.doubleToString(should_money), true);
					if (people_number > 1) {
						esc.addText(str + "\n\n");
					}
					else {
						esc.addText(str + "\n");
					}
				}

				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
				if (people_number > 1) {
					String aa = dineActivity.str_people_number1 + " " + people_number + " / " + dineActivity.str_average + " " + CommonUtils.doubleToString(average);

					esc.addText(aa + "\n");
				}
				esc.addText(divider);


				// print coupons
				if (couponAdapter.getCount() > 0) {
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					temp = getCouponStr(sb, should_money);
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
					esc.addText(temp);
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					esc.addText(divider);
				}
				if (stampaGroupAdapter.getCount() > 0) {
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					temp = getStampaStr(sb);
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
					esc.addText(temp);
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					esc.addText(divider);
				}

				// The rounding adjustment line appears only when it is non-zero.
				if (customerBean.currentRecord.round_price != 0) {
					esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_zero, CommonUtils.doubleToString(customerBean.currentRecord.round_price)) + "\n");
					esc.addText(divider);
				}

				// Only non-split cash payments (pos_type 1) show the cash handed over. All other
				// payments show the amount due.
				if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
					esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_charge, CommonUtils.doubleToString(inputCash)) + "\n");
				}
				else {
					esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_charge, CommonUtils.doubleToString(getShouldMoney())) + "\n");
				}

				if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
					// Change is never negative: an underpayment prints 0.00. Cash of 120 against
					// 110 due prints 10.
					if (inputCash >= getShouldMoney()) {
						temp = PrintUtils.printTwoData(dineActivity, dineActivity.str_change, CommonUtils.doubleToString(inputCash - getShouldMoney()));
					}
					else {
						temp = PrintUtils.printTwoData(dineActivity, dineActivity.str_change, "0.00");
					}
					esc.addText(temp + "\n");
				}

				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
				esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_paid_amount, CommonUtils.doubleToString(getShouldMoney()), true) + "\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

				// if paid with several payment types, print the amount of each.
				sb.setLength(0);
				if (CommonUtils.isSeperatePay(currentPayType)) {
					esc.addText("\n" + getSeperateStr(sb) + "\n");
				}
				esc.addText(tv3.getText().toString() + "\n");

				addTerminalInfoToEsc(esc);
				esc.addText("\n");

				//Print the pay tableNo in barcode.
				esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
				esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);//Print the HRI characters below the barcode
				esc.addSetBarcodeHeight((byte) 80);//Set the barcode's height
				esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(dineActivity));
				// Encodes table_flag_sn as CODE128 using code set B.
				esc.addCODE128(esc.genCodeB(dineActivity.dineFragment.currentDineBean.currentDineRecord.table_flag_sn));//Print barcode
				esc.addText("\n");
				esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

				CommonUtils.getVoucherStr(dineActivity, esc, sb, customerBean.currentRecord.memberBean);
			}

			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			if (isPrinted) {
				// reprinting
				esc.addText("\n");
				esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
				esc.addText(dineActivity.strReprint);

				esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				esc.addText("\n\n" + dineActivity.str_print_time + " " + sdf.format(new Date()) + "\n");
			}

			if (CommonFileds.currentPos != null) {//Print footer
				PrintUtils.printHeaderOrFooter(false, CommonFileds.currentPos, esc, dineActivity.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
			}

			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			esc.addText("\npowered by www.pos-vendor.example\n\n");
			esc.addPrintAndFeedLines((byte) 3);// Print and feed the paper
			esc.addCutPaper();// Cut the paper
			// The first pass, where temp equals n, is the uncounted merchant copy. It leaves
			// int_n_print, isPrinted and payPrinter unchanged, so the next copy is not marked as a
			// reprint.
			if (int_n_print_temp > 0 && int_n_print == int_n_print_temp) {
				int_n_print_temp--;
				continue;
			}
			int_n_print--;

			// From here on, copies carry the reprint banner and use the full payment layout.
			isPrinted = true;
			payPrinter = false;
		}


		MyPrinter.getInstance(dineActivity).print(esc);
	}

	private void goToPrint() {
		// The default is one copy. A missing, non-string or non-numeric "n_print" setting is
		// swallowed by the catch and keeps this value.
		int_n_print = 1;
		int_n_print_temp = -1;
		isPrinted = false;

		try {
			int_n_print = Integer.parseInt((String) sessionManager.getSettingsDetails().get("n_print"));
		}
		catch (Exception e) {
		}

		// Zero or negative settings are also raised to one copy.
		if (int_n_print <= 0) {
			int_n_print = 1;
		}

		boolean terminalInfo = LocalPreference.getInstance(dineActivity).getBoolean("terminal_info", false);

		// One extra copy is requested only when the terminal-info preference is on and either card
		// response has data.
		if (terminalInfo && customerBean.gpapBackOrderMessage != null && customerBean.gpapBackOrderMessage.data != null) {
			int_n_print_temp = int_n_print;
		}
		else if (terminalInfo && customerBean.gpapPayMeResponse != null && customerBean.gpapPayMeResponse.data != null) {
			int_n_print_temp = int_n_print;
		}


		dineActivity.myNewPrinter.connectUSBPrinter(false, null);
	}

	private void addTerminalInfoToEsc(EscCommand esc) {
		String divider = PrintUtils.getDividerStr(dineActivity) + "\n";

		boolean terminalInfo = LocalPreference.getInstance(dineActivity).getBoolean("terminal_info", false);
		// The back-order message takes priority. The PayMe response is printed only when that
		// message or its data is absent.
		if (terminalInfo && customerBean.gpapBackOrderMessage != null && customerBean.gpapBackOrderMessage.data != null) {
			GpapBackOrderMessage.CoreBackData data = customerBean.gpapBackOrderMessage.data;
			setNullForGpap(data);

			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			esc.addText("\n");
			esc.addText(divider);
			esc.addText(PrintUtils.printTwoData(dineActivity, "TID：" + data.terminalId, "MID：" + data.merchantID) + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "Batch：" + data.batchNo, "Trace：" + data.traceNo) + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, data.txnDate + " " + getTxnTime(data.txnTime), "Card：" + data.cardType) + "\n");

			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
			esc.addText("SALE\n");
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

			if (data.entryMode != null && data.entryMode.trim().length() > 0) {
				// The entry mode is appended only when it has non-blank text. The expiry is always
				// printed as XX/XX.
				esc.addText("**** **** ****" + data.pan + "   " + data.entryMode.trim() + "\n");
			}
			else {
				esc.addText("**** **** ****" + data.pan + "\n");
			}

			esc.addText(PrintUtils.printTwoData(dineActivity, "CardHolderName：" + data.cardHolderName, "Exp：XX/XX") + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "App code：" + data.appCode, "RRN：" + data.referenceNo) + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "App：" + data.appName, "TC：" + data.tc) + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "AID：" + data.aid, "") + "\n");
			esc.addText("\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "Transaction ID：" + data.txnID, "") + "\n");
			esc.addText("\n");
			String totalStr = CommonUtils.doubleToString(getShouldMoney());
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
			esc.addText(PrintUtils.printTwoData(dineActivity, "TOTAL：" + dineActivity.str_rmb_flag + totalStr, "") + "\n");
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			// Float.parseFloat throws NumberFormatException if totalStr is not a plain decimal,
			// which aborts the whole receipt. Exactly 1000 still prints "NO SIGNATURE REQUIRED".
			float money = Float.parseFloat(totalStr);
			if (money > 1000) {
				esc.addText("\n\n\nSIGN：___________________________\n");
			}
			else {
				esc.addText("\nNO SIGNATURE REQUIRED\n\n");
			}
			esc.addText("I AGREE TO PAY THE ABOVE TOTAL AMOUNT\n");
			esc.addText("ACCORDING TO THE CARD ISSUER AGREEMENT\n");

			// Only the pass right after the uncounted first copy is labelled as the customer copy.
			// Resetting temp to -1 makes all later copies say merchant copy.
			if (int_n_print_temp >= 0 && int_n_print != int_n_print_temp) {
				esc.addText("\n--- CUSTOMER COPY ---\n");
				int_n_print_temp = -1;
			}
			else {
				esc.addText("\n--- MERCHANT COPY ---\n");
			}
			esc.addText("\n");
			esc.addText(divider);
		}
		// global payments
		else if (terminalInfo && customerBean.gpapPayMeResponse != null && customerBean.gpapPayMeResponse.data != null) {
			GpapPayMeResponse.PayMeData data = customerBean.gpapPayMeResponse.data;
			setNullForGpap(data);

			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			esc.addText("\n");
			esc.addText(divider);
			// transaction date and time
			String year = data.sysTransTime.substring(0, 4);
			String month = data.sysTransTime.substring(4, 6);
			String day = data.sysTransTime.substring(6, 8);
			String hour = data.sysTransTime.substring(8, 10);
			String minute = data.sysTransTime.substring(10, 12);
			String second = data.sysTransTime.substring(12, 14);

			String date_now = day + "/" + month + "/" + year;
			String time_now = hour + ":" + minute + ":" + second;
			esc.addText("globalpayments\n\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, date_now, time_now + "\n"));
			esc.addText(PrintUtils.printTwoData(dineActivity, "MID", data.storeId + "\n"));
			esc.addText(PrintUtils.printTwoData(dineActivity, "TID", data.termId + "\n"));
			esc.addText(divider);

			String totalStr = CommonUtils.doubleToString(getShouldMoney());
			// transAmt is in hundredths. For example, "12345" becomes 123.45. Double.parseDouble
			// throws on null or non-numeric input.
			double payMoney = CommonUtils.getSS(1, Double.parseDouble(data.transAmt) / 100);
			esc.addText("SALE\n");
			// Concatenating the double uses Double.toString, so 123.4 prints as "123.4" with no
			// trailing zero.
			esc.addText(PrintUtils.printTwoData(dineActivity, "TOTAL:", data.transCurrency + "     " + payMoney + "\n"));
			esc.addText(divider);

			esc.addText("TXN REF\n");
			esc.addText("\n");
			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);

			esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
			//Set barcode height
			esc.addSetBarcodeHeight((byte) 80);
			//Set barcode width
			esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(dineActivity));
			esc.addCODE128(esc.genCodeB(data.orderNum));//打印条码
			esc.addText("\n");

			// Set the font size
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

			// The signature threshold uses the POS amount due, not the terminal's transAmt.
			float money = Float.parseFloat(totalStr);
			if (money > 1000) {
				esc.addText("\n\n\nSIGN：___________________________\n");
			}
			else {
				esc.addText("\nNO SIGNATURE REQUIRED\n\n");
			}
			esc.addText("I AGREE TO PAY THE ABOVE TOTAL AMOUNT\n");
			esc.addText("ACCORDING TO THE CARD ISSUER AGREEMENT\n");

			// Both branches print the same label here. The -1 reset is still what ends the
			// uncounted-copy handling, matching the other card branch.
			if (int_n_print_temp >= 0 && int_n_print != int_n_print_temp) {
				esc.addText("\n--- MERCHANT/CUSTOMER COPY ---\n");
				int_n_print_temp = -1;
			}
			else {
				esc.addText("\n--- MERCHANT/CUSTOMER COPY ---\n");
			}
			esc.addText("\n");
			esc.addText(divider);
		}
	}

}
