package com.jalridor.pos.order.fragment;

import android.view.View;
import android.widget.TextView;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.HEIGHT_ZOOM;
import com.gprinter.command.EscCommand.HRI_POSITION;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.gprinter.command.EscCommand.WIDTH_ZOOM;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.PrintAdapter;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Payment screen fragment that builds the receipt or payPrinter ticket, either as ESC commands for
 * MyPrinter or directly through the local PrinterAPI.
 */
public class PayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    private int int_n_print;
	private SimpleDateFormat sdf;
	/**
	 * Shared buffer that getGoodsStr, getCouponStr and the print methods all clear and refill.
	 * Take toString() from it before calling another of them.
	 */
	private StringBuffer sb;
	private OrderActivity orderActivity;
	public String printerName;
	public boolean payPrinter;
	public CustomerBean customerBean;
	public HashMap<String, TcpSendStatus> hmTcpSendStatus;
	private String n_print;
	public PayType currentPayType;

	/**
	 * isPrinted switches on the reprint marker. Both print methods set it and clear
	 * isFirstPrinted.
	 */
	private boolean isFirstPrinted,isPrinted;

	private PrintAdapter printAdapter;
	private PrintCouponAdapter couponAdapter;
	private PrintersAdapter printersAdapter;
	public String waitNum;

	private int maxMiddle;
	private int maxRight;

	/**
	 * Cash tendered. It is only used when the current pay type has pos_type 1.
	 */
	private double inputCash = 0;

	private String getGoodsStr(StringBuffer sb) {
        // remarks of a set meal head are kept for its sub items
        String remarks = null;
        sb.setLength(0);
        CreateOrderRequest.CartGoods cartGoods;
        ArrayList<CreateOrderRequest.CartGoods> cartGoodsBeans = printAdapter.getCartGoodsBeans();
        for (int i = 0; i < cartGoodsBeans.size(); i++) {
            cartGoods = cartGoodsBeans.get(i);
            // Line total is the formatted unit price times quantity, e.g. showPrice 12.5 and
            // goods_qty 3 give 37.5 before formatting.
            String xs = CommonUtils.doubleToString(CommonUtils
                    .getFormatNumber(cartGoods.showPrice) * cartGoods.goods_qty);
            // Only a set meal head or a standalone item replaces the remarks; sub items
            // (is_set_meal 0 with set_meal_goods_id above 0) keep the head's remarks. The group's
            // remarks are printed once, after its last sub item.
            if (cartGoods.is_set_meal == 1
                    || (cartGoods.is_set_meal == 0
                    && cartGoods.set_meal_goods_id == 0
                    && cartGoods.set_meal_flag == 0)) {
                remarks = cartGoods.str_goods_tags;
            }

            // name, quantity and price line
            sb.append(!payPrinter ? (cartGoods.goods_type_name != null
                    && cartGoods.goods_type_name.trim().length() > 0 ? PrintUtils
                    .printThreeData2(
                            orderActivity,
                            PrintUtils.resetGoodsName(cartGoods) + "("
                                    + cartGoods.goods_type_name.trim() + ")",
                            cartGoods.goods_qty + " "
                                    + cartGoods.sale_unit_name, xs,
                            maxMiddle, maxRight, false) : PrintUtils
                    .printThreeData2(orderActivity, PrintUtils
                                    .resetGoodsName(cartGoods), cartGoods.goods_qty
                                    + " " + cartGoods.sale_unit_name, xs, maxMiddle,
                            maxRight, false)) : (cartGoods.goods_type_name != null
                    && cartGoods.goods_type_name.trim().length() > 0 ? PrintUtils
                    .printTwoDataK(orderActivity,
                            PrintUtils.resetGoodsName(cartGoods) + "("
                                    + cartGoods.goods_type_name.trim() + ")",
                            " " + "\u00D7" + " " + cartGoods.goods_qty
                                    + " ", true) : PrintUtils.printTwoDataK(
                    orderActivity, PrintUtils.resetGoodsName(cartGoods), " "
                            + "\u00D7" + " " + cartGoods.goods_qty + " ",
                    true))
                    + "\n");

            if (cartGoods.is_set_meal == 1
                    || (cartGoods.is_set_meal == 0 && cartGoods.set_meal_goods_id > 0)) {
                // Inside a set meal group only the head prints a weight line. Weighed sub items
                // print none.
                if (cartGoods.is_set_meal == 1 && cartGoods.weightqty > 0
                        && cartGoods.weightprc > 0) {
                    // Weight detail as quantity x unit price = product, e.g. 0.5 x 30 with the
                    // currency flag, then 15.
                    sb.append(cartGoods.weightqty + " x "
                            + cartGoods.weightprc
                            + orderActivity.str_rmb_flag.trim() + " = "
                            + CommonUtils.doubleToString(cartGoods.weightqty
                            * cartGoods.weightprc) + "\n");
                }

                if (cartGoods.str_specification != null
                        && cartGoods.str_specification.trim().length() > 0) {
                    sb.append(cartGoods.str_specification.trim() + "\n");
                }

                if (i < (cartGoodsBeans.size() - 1)) {
                    CreateOrderRequest.CartGoods cartGoodsNext = cartGoodsBeans.get(i + 1);

                    // The group ends here when the next row is a head or a standalone item, so the
                    // carried remarks and a blank line are written now. Otherwise the next sub
                    // item follows with no gap.
                    if (cartGoodsNext.is_set_meal == 1
                            || (cartGoodsNext.is_set_meal == 0 && cartGoodsNext.set_meal_goods_id == 0)) {
                        appendRemarks(sb, remarks);
                    }
                } else {
                    appendRemarks(sb, remarks);
                }

            } else {
                if (cartGoods.weightqty > 0 && cartGoods.weightprc > 0) {
                    sb.append(cartGoods.weightqty + " x "
                            + cartGoods.weightprc
                            + orderActivity.str_rmb_flag.trim() + " = "
                            + CommonUtils.doubleToString(cartGoods.weightqty
                            * cartGoods.weightprc) + "\n");
                }

                if (cartGoods.str_specification != null
                        && cartGoods.str_specification.trim().length() > 0) {
                    sb.append(cartGoods.str_specification.trim() + "\n");
                }

                appendRemarks(sb, remarks);
            }
        }

        // Cuts the string at its last newline, which drops the blank separator line appendRemarks
        // always adds after the final item, so the goods block ends with one newline instead of
        // two. With an empty cart there is no newline to cut at.
        String cartGoodsStr1 = sb.substring(0, sb.lastIndexOf("\n"));

        if (!cartGoodsStr1.endsWith("\n")) {
            cartGoodsStr1 += "\n";
        }

        return cartGoodsStr1;
    }

    /**
     * Writes the trimmed remarks when they are not blank, and always ends with one extra blank
     * line as the item separator.
     */
    private void appendRemarks(StringBuffer sb, String remarks) {
        if (remarks != null && remarks.trim().length() > 0) {
            sb.append(remarks.trim());
            sb.append("\n");
        }

        sb.append("\n");
    }

    /**
     * Builds one line per coupon: name, optional percentage, then the deducted amount.
     */
    private String getCouponStr(StringBuffer sb) {
        sb.setLength(0);

        for (CreateOrderRequest.MyCardBean mcb : couponAdapter.getCardBeans()) {
            String name = "";

            // A voucher without a goods name is listed by its user_voucher_id.
            if (mcb.goods_name == null || mcb.goods_name.trim().length() == 0) {
                name = mcb.user_voucher_id + "";
            } else {
                name = mcb.goods_name.trim();
            }

            // discount is multiplied by 100 for display, so 0.85 is shown as 85 followed by %.
            if (mcb.discount > 0) {

                name += "   "
                        + CommonUtils.doubleToString2(mcb.discount * 100) + "%";
            }

            // The amount is printed with a leading minus whatever the sign of use_price, because
            // its absolute value is taken first.
            sb.append(PrintUtils.printTwoData(orderActivity, name,
                    "-" + CommonUtils.doubleToString(Math.abs(mcb.use_price)),
                    true) + "\n");
        }

        String cartGoodsStr = sb.toString();

        // Keeps the block newline-terminated so the next divider starts on its own line.
        if (!cartGoodsStr.endsWith("\n")) {
            cartGoodsStr += "\n";
        }

        return cartGoodsStr;
    }

    public void print() {
        String divider = PrintUtils.getDividerStr(orderActivity) + "\n";

        EscCommand esc = new EscCommand();
        // Resets the printer state so that settings left by an earlier job do not carry into this
        // one.
        esc.addInitializePrinter();

        if (CommonFileds.currentPos != null) {
            PrintUtils.printHeaderOrFooter(true, CommonFileds.currentPos, esc, orderActivity.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
        }

        esc.addSelectJustification(JUSTIFICATION.LEFT);
        // The print modes and size set here stay in force for the heading until they are reset
        // after it.
        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON, ENABLE.ON, ENABLE.OFF);
        esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);

        if (payPrinter) {
            sb.setLength(0);

            if (waitNum != null && waitNum.trim().length() > 0) {
                sb.append(orderActivity.str_wait_num);
                sb.append("  ");
                sb.append(waitNum);
                sb.append("\n");
            }

            // The blank line after the wait number appears only when a wait number was written.
            if (sb.length() > 0) {
                sb.append("\n");
            }

            sb.append(printerName + "\n");
            esc.addText(sb.toString());
        } else {
            esc.addText(tv1.getText().toString() + "\n");
        }

        esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);

        if (!payPrinter) {
            esc.addText("\n" + tv2.getText().toString() + "\n");
        }

        esc.addText(divider);

        // Goods print at double size on the payPrinter ticket and at normal size on the receipt.
        if (payPrinter) {
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);
        } else {
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
        }

        esc.addText(getGoodsStr(sb));

        esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
        esc.addText(divider);

        // Totals, coupons, rounding, payment lines and the barcode go only on the receipt, never
        // on the payPrinter ticket.
        if (!payPrinter) {
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON, ENABLE.ON, ENABLE.OFF);

            if (payPrinter) {
                esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
                esc.addText(PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_total,
                        CommonUtils.doubleToString(customerBean.total), false)
                        + "\n");
            } else {
                esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);
                esc.addText(PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_total,
                        CommonUtils.doubleToString(customerBean.total), true)
                        + "\n");
            }

            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
            esc.addText(divider);

            if (couponAdapter.getCount() > 0) {
                esc.addText(orderActivity.str_cash_coupon + "\n\n");
                String couponStr = getCouponStr(sb);
                esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);
                esc.addText(couponStr);
                esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
                esc.addText(divider);
            }

            if (customerBean.round_price != 0) {
                esc.addText(PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_zero,
                        CommonUtils.doubleToString(customerBean.round_price))
                        + "\n");
                esc.addText(divider);
            }

            String chargeStr;

            // For pos_type 1 the charge line shows the cash tendered and a change line follows.
            // For any other type, or with no pay type, the charge equals the amount due.
            if (currentPayType != null && currentPayType.pos_type == 1) {
                chargeStr = PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_charge,
                        CommonUtils.doubleToString(inputCash));
            } else {
                chargeStr = PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_charge,
                        CommonUtils.doubleToString(getShouldMoney()));
            }

            esc.addText(chargeStr + "\n");

            if (currentPayType != null && currentPayType.pos_type == 1) {
                String change;

                // Change is tendered minus due, e.g. 100 - 87.5 = 12.5. Tendering too little
                // prints 0.00, never a negative amount.
                if (inputCash >= getShouldMoney()) {
                    change = PrintUtils.printTwoData(orderActivity,
                            orderActivity.str_change, CommonUtils
                                    .doubleToString(inputCash - getShouldMoney()));
                } else {
                    change = PrintUtils.printTwoData(orderActivity,
                            orderActivity.str_change, "0.00");
                }

                esc.addText(change + "\n");
            }

            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);
            // The paid amount is always the amount due, whatever cash was entered.
            esc.addText(PrintUtils.printTwoData(orderActivity,orderActivity.str_paid_amount,
                    CommonUtils.doubleToString(getShouldMoney()), true) + "\n");
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);

            esc.addText(tv3.getText().toString()+"\n");
            esc.addText("\n");
            esc.addSelectJustification(JUSTIFICATION.CENTER);
            esc.addSelectPrintingPositionForHRICharacters(HRI_POSITION.BELOW);
            esc.addSetBarcodeHeight((byte) 80);
            esc.addSetBarcodeWidth((byte) (int) PrintUtils
                    .getBarCodeWidth(orderActivity));
            // The barcode encodes the tag of tv3, not its text. tv3's text is printed just above.
            esc.addCODE128(esc.genCodeB(tv3.getTag().toString()));
            esc.addText("\n");
        }

        esc.addSelectJustification(JUSTIFICATION.LEFT);

        // isPrinted is true only after an earlier print, so the first receipt has no reprint
        // marker or print time.
        if (isPrinted) {
            esc.addText("\n");
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON, ENABLE.ON, ENABLE.OFF);
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);

            esc.addText(orderActivity.strReprint);
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);

            esc.addText("\n\n" + orderActivity.str_print_time + " " + sdf.format(new Date()));
        }

        esc.addPrintAndFeedLines((byte) 2);

        if (CommonFileds.currentPos != null) {
            PrintUtils.printHeaderOrFooter(false, CommonFileds.currentPos, esc, orderActivity.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
        }

        esc.addSelectJustification(JUSTIFICATION.CENTER);

        esc.addText("\npowered by www.pos-vendor.example\n\n");
        esc.addPrintAndFeedLines((byte) 3);
        esc.addCutPaper();

        // n_print is parsed on every call. A non-numeric value throws before anything is sent.
        // Zero or a negative value sends nothing, yet the flags below still change.
        int_n_print = Integer.parseInt(n_print);

        while (int_n_print > 0) {
            // The same command buffer is sent once per copy, so every copy is identical, including
            // any reprint marker.
            MyPrinter.getInstance(orderActivity).print(esc);
            int_n_print--;
        }

        // From now on every receipt carries the reprint marker. payPrinter is cleared, so the next
        // print() builds the full receipt unless it is set again.
        isPrinted = true;
        payPrinter = false;
        isFirstPrinted = false;
    }

    public void printlocal() {
        String divider = PrintUtils.getDividerStr(orderActivity) + "\n";

        int_n_print = Integer.parseInt(n_print);
        PrinterAPI posApi = orderActivity.myNewPrinter.getLocalPrinter();

        // Unlike print(), the whole receipt is rebuilt for each copy. An exception abandons the
        // rest of that copy, and the loop still goes on to the next one.
        while (int_n_print > 0) {

            try {
                posApi.setDefaultLineSpace();

                if (CommonFileds.currentPos != null) {
                    PrintUtils.printLocalHeaderOrFooter(true, CommonFileds.currentPos, posApi, orderActivity.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
                }

                posApi.setAlignMode(0);

                posApi.setCharSize(1, 1);
                posApi.printString(tv1.getText().toString() + "\n");
                posApi.setCharSize(0, 0);
                posApi.printString("\n" + tv2.getText().toString()+"\n");
                posApi.printString(divider);
                // Goods lines still follow payPrinter even though this method never checks it or
                // clears it.
                posApi.printString(getGoodsStr(sb));
                posApi.printString(divider);

                posApi.setCharSize(1, 1);
                posApi.printString(PrintUtils.printTwoData(orderActivity, orderActivity.str_total, CommonUtils.doubleToString(customerBean.total), true));
                posApi.setCharSize(0, 0);

                posApi.printString("\n" + divider);

                if (couponAdapter.getCount() > 0) {

                    posApi.printString(orderActivity.str_cash_coupon + "\n\n");
                    String couponStr = getCouponStr(sb);
                    posApi.setCharSize(1, 1);
                    posApi.printString(couponStr);

                    posApi.setCharSize(0, 0);
                    posApi.printString(divider);
                }

                if (customerBean.round_price != 0) {
                    posApi.printString(PrintUtils
                            .printTwoData(orderActivity, orderActivity.str_zero,
                                    CommonUtils
                                            .doubleToString(customerBean.round_price))
                            + "\n");
                    posApi.printString(divider);
                }

                String chargeStr;

                if (currentPayType != null && currentPayType.pos_type == 1) {
                    chargeStr = PrintUtils.printTwoData(orderActivity,
                            orderActivity.str_charge,
                            CommonUtils.doubleToString(inputCash));
                } else {
                    chargeStr = PrintUtils.printTwoData(orderActivity,
                            orderActivity.str_charge,
                            CommonUtils.doubleToString(getShouldMoney()));
                }

                posApi.printString(chargeStr + "\n");

                if (currentPayType != null && currentPayType.pos_type == 1) {
                    String change;

                    if (inputCash >= getShouldMoney()) {
                        change = PrintUtils
                                .printTwoData(
                                        orderActivity,
                                        orderActivity.str_change,
                                        CommonUtils
                                                .doubleToString(inputCash
                                                        - getShouldMoney()));
                    } else {
                        change = PrintUtils
                                .printTwoData(orderActivity,
                                        orderActivity.str_change, "0.00");
                    }

                    posApi.printString(change + "\n");
                }

                posApi.setCharSize(1, 1);
                posApi.printString(PrintUtils.printTwoData(orderActivity, orderActivity.str_paid_amount,
                        CommonUtils.doubleToString(getShouldMoney()))+"\n");
                posApi.setCharSize(0, 0);

                posApi.printString(tv3.getText() + "\n");

                // sb is reused here to hold the barcode value, after the goods and coupon strings
                // have been consumed.
                sb.setLength(0);

                posApi.printString("\n");
                posApi.setAlignMode(1);
                posApi.setBarCodeHeight(80);
                posApi.setBarCodeWidth(2);

                sb.append(tv3.getTag().toString());

                posApi.printCode128(sb.toString());
                // The barcode value is also printed as plain text below it, since this path sets
                // no human-readable position.
                posApi.printString(sb.toString() + "\n");
                posApi.printFeed();

                posApi.setAlignMode(0);

                if (isPrinted) {

                    posApi.setCharSize(1, 1);
                    posApi.printString(orderActivity.strReprint);
                    posApi.setCharSize(0, 0);

                    posApi.printString("\n" + "\n" + orderActivity.str_print_time + sdf.format(new Date()));
                }

                posApi.printFeed();

                if (CommonFileds.currentPos != null) {
                    PrintUtils.printLocalHeaderOrFooter(false, CommonFileds.currentPos, posApi, orderActivity.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
                }

                posApi.setAlignMode(1);
                posApi.printString("\n" + "powered by www.pos-vendor.example" + "\n" + "\n");
                posApi.printAndFeedLine(2);
                posApi.cutPaper(66, 0);
            } catch (Exception e) {
            }

            int_n_print--;
        }

        isPrinted = true;
        isFirstPrinted = false;
    }

    private TextView tv1, tv2, tv3, tv_create_no_pay,
            tv_right, tv_right_print;

    /**
     * Passes to the order activity when one is set, otherwise to the dine activity. When neither
     * is set, nothing is refreshed.
     */
    public void refreshPrintersAdapter(String ip, int connectStatusFlag, String wait_num) {
        if (CommonFileds.orderActivity != null) {
            CommonFileds.orderActivity.refreshPrintersAdapter(ip, connectStatusFlag, wait_num, hmTcpSendStatus,
                    printersAdapter);
        } else if (CommonFileds.dineActivity != null) {
            CommonFileds.dineActivity.refreshPrintersAdapter(ip, connectStatusFlag, wait_num, hmTcpSendStatus,
                    printersAdapter);
        }
    }

    /**
     * Enables or disables all three action buttons together. The background drawable shows which
     * state they are in.
     */
    private void setButtonClickable(boolean bl) {
        tv_right.setClickable(bl);
        tv_right_print.setClickable(bl);
        tv_create_no_pay.setClickable(bl);

        if (bl) {
            tv_right.setBackgroundResource(R.drawable.bg_ffa718);
            tv_right_print.setBackgroundResource(R.drawable.bg_ffa718);
            tv_create_no_pay
                    .setBackgroundResource(R.drawable.bg_ffa718);
        } else {
            tv_right.setBackgroundResource(R.drawable.bg_closed);
            tv_right_print.setBackgroundResource(R.drawable.bg_closed);
            tv_create_no_pay
                    .setBackgroundResource(R.drawable.bg_closed);
        }
    }

}
