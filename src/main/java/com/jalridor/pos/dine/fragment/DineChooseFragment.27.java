package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.print.MyPrinter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Builds the dine-in order receipt as ESC/POS commands and sends it to the printer. All text
 * helpers share the one sb buffer and clear it first, so each result must be taken before the
 * buffer is used again.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {
    private DineActivity dineActivity;
    private Context context;
    private Handler handler;
    public CustomerDineBean customerBean;

    private SimpleDateFormat sdf;
    private StringBuffer sb;

    /**
     * maxMiddle and maxRight are handed to printThreeData2 as the column limits for every goods
     * line.
     */
    private int maxMiddle;
    private int maxRight;

    private CartDetails.IndexInfo index_info;

    public String str_remarks;

    public ArrayList<GetCardBySn.CardBean> cardBeans;

    private String str_payment;

    private ArrayList<LocalCartBean> transferdBeans;

    public ArrayList<CartDetails.MyStampaBean> stampaBeans;

    //拼接订单商品明细
    private String getGoodsStrFromGoods(StringBuffer sb, OrderHistoryResponse.OrderBean orderBean) {
        // Clears the shared buffer. Anything the caller left in it is lost.
        sb.setLength(0);
        ArrayList<OrderHistoryResponse.OrderGoodsBean> alGoodsBean = orderBean.items;
        for (OrderHistoryResponse.OrderGoodsBean goodsBean : alGoodsBean) {
            String str_name = "";
            String str_goods_num = "";
            String str_total_money = "";
            String str_temp = "";
            //内容、数量、总价

            str_total_money = CommonUtils.doubleToString(goodsBean.total_price);

            // The type name is added only when it is not blank, e.g. "Noodles(Large)". Both
            // branches build the quantity text the same way.
            if (goodsBean.goods_type_name != null && goodsBean.goods_type_name.trim().length() > 0) {
                str_name = goodsBean.goods_name + "(" + goodsBean.goods_type_name.trim() + ")";
                str_goods_num = goodsBean.goods_qty + " " + goodsBean.unitname;
                str_temp = PrintUtils.printThreeData2(dineActivity, str_name, str_goods_num, str_total_money, maxMiddle, maxRight, false);
            } else {
                str_name = goodsBean.goods_name;
                str_goods_num = goodsBean.goods_qty + " " + goodsBean.unitname;
                str_temp = PrintUtils.printThreeData2(dineActivity, str_name, str_goods_num, str_total_money, maxMiddle, maxRight, false);
            }
            sb.append(str_temp + "\n");


            // The weight line prints only when both weight and unit price are positive, e.g. 0.5 x
            // 40 = 20.
            if (goodsBean.weightqty > 0 && goodsBean.weightprc > 0) {
                String str_weight = goodsBean.weightqty + " x " + goodsBean.weightprc + dineActivity.str_rmb_flag.trim() + " = " + CommonUtils.doubleToString(goodsBean.weightqty * goodsBean.weightprc);
                sb.append(str_weight + "\n");
            }

            //打印套餐里面的商品
            if (goodsBean.is_set_meal == 1 && goodsBean.set_meal_list != null) {
                ArrayList<OrderHistoryResponse.InnerOrderGoodsBean> alInnerGoods = goodsBean.set_meal_list;
                for (OrderHistoryResponse.InnerOrderGoodsBean innerGoodsBean : alInnerGoods) {
                    String str_inner_goods_name = PrintUtils.resetGoodsName(innerGoodsBean.goods_name, 0, goodsBean.goods_id);
                    String str_inner_goods_num = innerGoodsBean.goods_qty + " " + innerGoodsBean.unitname;
                    String str_inner_total_money = CommonUtils.doubleToString(innerGoodsBean.total_price);
                    String str_goods = PrintUtils.printThreeData2(dineActivity, str_inner_goods_name, str_inner_goods_num, str_inner_total_money, maxMiddle, maxRight, false);
                    sb.append(str_goods + "\n");

                    if (innerGoodsBean.str_specification != null && innerGoodsBean.str_specification.trim().length() > 0) {
                        String str_inner_temp = "  " + innerGoodsBean.str_specification.trim();
                        sb.append(str_inner_temp + "\n");
                    }
                }
            }
            // Line remarks print as 【label】 and then the text, with commas swapped for the "、"
            // list mark.
            if (goodsBean.caption_str != null && goodsBean.caption_str.trim().length() > 0) {
                sb.append("【");
                sb.append(str_remarks);
                sb.append("】");
                String str_goods_remarks = goodsBean.caption_str.trim();
                str_goods_remarks = str_goods_remarks.replaceAll(",", "、");
                sb.append(str_goods_remarks);
                sb.append("\n");
            }
            // Each item ends with a blank line, so items are separated by an empty row.
            sb.append("\n");
        }
        String str_order = sb.toString();
        if (alGoodsBean == null || alGoodsBean.size() == 0) {
            str_order = dineActivity.sessionManager.getValue(orderBean.parent_order_sn) + "\n";
        } else {
            // Cuts only the last "\n". The final item's blank line goes, but its own line break
            // stays.
            str_order = str_order.substring(0, str_order.lastIndexOf("\n"));
        }
        return str_order;
    }

    private String getCouponStr(StringBuffer sb, OrderHistoryResponse.OrderBean orderBean) {
        sb.setLength(0);
        ArrayList<OrderHistoryResponse.CardInfo> alCardBeans = orderBean.card_info;
        // Each voucher line ends with "\n". An empty list still returns a single "\n" (see below).
        for (OrderHistoryResponse.CardInfo cardBean : alCardBeans) {
            String str_name = "";
            if (cardBean.goods_name != null && cardBean.goods_name.trim().length() != 0) {
                str_name = cardBean.goods_name.trim();
            } else {
                str_name = cardBean.user_voucher_id + "";
            }
            if (cardBean.discount > 0) {
                // A fractional discount is shown as a percent, e.g. 0.15 prints as 15%.
                str_name = str_name + "   " + CommonUtils.doubleToString2(cardBean.discount * 100) + "%";
            }
            String str_price = "-" + CommonUtils.doubleToString(Math.abs(cardBean.base_price));
            String str_temp = PrintUtils.printTwoData(dineActivity, str_name, str_price, true);
            sb.append(str_temp + "\n");
        }
        String str_coupon = sb.toString();
        if (!str_coupon.endsWith("\n")) {
            str_coupon = str_coupon + "\n";
        }
        return str_coupon;
    }

    private String getCouponStr(StringBuffer sb, double total_transferd, int ratio) {
        sb.setLength(0);
        for (GetCardBySn.CardBean cardBean : cardBeans
                ) {
            String str_name = "";
            if (cardBean.goods_name != null && cardBean.goods_name.trim().length() != 0) {
                str_name = cardBean.goods_name.trim();
            } else {
                str_name = cardBean.user_voucher_id + "";
            }
            if (cardBean.discount > 0) {
                str_name = str_name + "   " + CommonUtils.doubleToString2(cardBean.discount * 100) + "%";
            }
            // This also stores the card's deductMoney as discount times the transferred total.
            // With a discount of 0.1 on 200, deductMoney becomes 20 and the line shows "-" and 20.
            String str_price = "-" + CommonUtils.doubleToString(Math.abs(cardBean.deductMoney = cardBean.discount * total_transferd));
            // A ratio of 2 lays the columns out for double-width text, which is the size these
            // lines are printed at.
            String str_temp = PrintUtils.printTwoDataK(dineActivity, str_name, str_price, ratio);
            sb.append(str_temp + "\n");
        }
        String str_coupon = sb.toString();
        if (!str_coupon.endsWith("\n")) {
            str_coupon = str_coupon + "\n";
        }
        return str_coupon;
    }

    //get the data joined by \n
    private String getStampaStr(StringBuffer sb, int ratio) {
        sb.setLength(0);
        for (CartDetails.MyStampaBean cardBean : stampaBeans
                ) {
            String str_name = "";
            if (cardBean.goods_name != null && cardBean.goods_name.trim().length() != 0) {
                str_name = cardBean.goods_name.trim();
            } else {
                str_name = cardBean.user_voucher_id + "";
            }
            // Stamp lines have an empty price column. Only the name is shown.
            String str_price = "";
            String str_temp = PrintUtils.printTwoDataK(dineActivity, str_name, str_price, ratio);
            sb.append(str_temp + "\n");
        }
        String str_coupon = sb.toString();
        if (!str_coupon.endsWith("\n")) {
            str_coupon = str_coupon + "\n";
        }
        return str_coupon;
    }

    //get the data joined by \n
    private String getStampaStr1(StringBuffer sb, int ratio, ArrayList<CartDetails.StampaGroupBean> alGroupBean) {
        sb.setLength(0);
        String str_name = null;
        for (CartDetails.StampaGroupBean cardBean : alGroupBean
                ) {
            if (cardBean.goods_name != null && cardBean.goods_name.trim().length() > 0) {
                str_name = context.getString(R.string.str_use_something1, cardBean.goods_name);
            }
            // The right column shows how many stamps are in the group, followed by the unit word.
            String str_price = cardBean.item.size() + context.getString(R.string.str_unit);
            String str_temp = PrintUtils.printTwoDataK(dineActivity, str_name, str_price, ratio);
            sb.append(str_temp + "\n");
        }
        String str_coupon = sb.toString();
        if (!str_coupon.endsWith("\n")) {
            str_coupon = str_coupon + "\n";
        }
        return str_coupon;
    }

    private String getSeperateStr(StringBuffer sb, ArrayList<OrderHistoryResponse.ZFTZBean> alSeperateBeans) {
        sb.setLength(0);
        // The payment heading is always printed, even when no split amount follows it.
        String str_cash = str_payment + "\n";
        sb.append(str_cash);
        for (OrderHistoryResponse.ZFTZBean payBean : alSeperateBeans
                ) {
            // Split-payment entries with a zero or negative price are skipped.
            if (payBean.price > 0) {
                String str_name = payBean.pay_name;
                String str_price = "" + CommonUtils.doubleToString(payBean.price);
                String str_temp = PrintUtils.printTwoData(context, str_name, str_price, false);
                sb.append(str_temp + "\n");
            }
        }
        String str_separate = sb.toString();
        sb.setLength(0);
        if (!str_separate.endsWith("\n")) {
            str_separate = str_separate + "\n";
        }
        return str_separate;
    }

    private void printOrder() {
        // Message 10 is posted before the receipt is built, and 8 after the job is handed to the
        // printer.
        handler.sendEmptyMessage(10);
        // Runs before currentRecord.total_transferd is read for the totals, service charge and
        // coupon lines.
        setTotalTransferd();
        //set gap
        String divider = PrintUtils.getDividerStr(dineActivity);
        divider = divider + "\n";
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        if (CommonFileds.currentPos != null) {
            PrintUtils.printHeaderOrFooter(true, CommonFileds.currentPos, esc, dineActivity.iv_printer_header,
                    CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
        }
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        //set font size
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        // The header block (order title, location, meal number and store name) prints at double
        // width and height.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        sb.setLength(0);
        sb.append("<" + dineActivity.str_order_menu + ">");
        sb.append("\n");
        sb.append(dineActivity.str_location);
        sb.append(": ");
        // Only a null category is dropped. An empty one still prints the " - " separator.
        if (index_info.table_cate_name == null) {
            sb.append(index_info.table_name);
        } else {
            sb.append(index_info.table_cate_name + " - " + index_info.table_name);
        }

        String last4_table_flag_sn = "";
        try {
            // The meal number is the last four characters of table_flag_sn. If the value is null
            // or shorter than four characters, the exception is swallowed and the meal number
            // prints empty.
            last4_table_flag_sn = index_info.table_flag_sn.substring(index_info.table_flag_sn.length() - 4);
        } catch (Exception e) {
        }
        sb.append("\n");
        sb.append(dineActivity.str_meal_number);
        sb.append(": ");
        sb.append(last4_table_flag_sn);
        sb.append("\n");
        sb.append("\n");
        sb.append(CommonUtils.getPrintStoreName() + "\n\n");
        esc.addText(sb.toString());
        sb.setLength(0);

        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);


        //订单备注
        if (index_info.remark != null && index_info.remark.trim().length() > 0) {
            String str_remark = CommonUtils.replaceSpecBlankStr(index_info.remark);
            esc.addText(dineActivity.str_remarks + ":" + str_remark);
            esc.addText("\n");
        }
        //客户姓名
        if (index_info.user_name != null && index_info.user_name.trim().length() > 0) {
            String str_user_name = CommonUtils.replaceSpecBlankStr(index_info.user_name);
            esc.addText(dineActivity.str_customer_name + ":" + str_user_name);
            esc.addText("\n");
        }
        //客户电话
        if (index_info.phone != null && index_info.phone.trim().length() > 0) {
            String phone = CommonUtils.replaceSpecBlankStr(index_info.phone);
            esc.addText(dineActivity.str_customer_phone + ":" + phone);
            esc.addText("\n");
        }
        //客户邮箱
        if (index_info.eamil != null && index_info.eamil.trim().length() > 0) {
            String email = CommonUtils.replaceSpecBlankStr(index_info.eamil);
            esc.addText(dineActivity.str_email + ":" + email);
            esc.addText("\n");
        }
        //客户地址
        if (index_info.address != null && index_info.address.trim().length() > 0) {
            String address = CommonUtils.replaceSpecBlankStr(index_info.address);
            esc.addText(dineActivity.str_addr + ":" + address);
            esc.addText("\n");
        }
        //取餐时间
        if (index_info.meal_pick_up_time != null && index_info.meal_pick_up_time.trim().length() > 0 && !index_info.meal_pick_up_time.contains("0000")) {
            String meal_pick_up_time = CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(dineActivity.currentDineRecord.meal_pick_up_time));
            esc.addText(dineActivity.str_pick_up_time + ":" + meal_pick_up_time);
            esc.addText("\n");
        }


        //自定义参数
        ArrayList<RmkBean> alRmkRecordBean = index_info.rmkname_arr;
        if (alRmkRecordBean != null) {
            for (RmkBean recordBean : alRmkRecordBean
                    ) {
                String rmkname = recordBean.name;
                String rmkvalue = recordBean.value;
                // A custom field prints only when both its name and its value are present.
                if (rmkname != null && rmkvalue != null) {
                    esc.addText(rmkname + ":" + rmkvalue);
                    esc.addText("\n");
                }
            }
        }

        //add divider
        esc.addText(divider);

        sb.setLength(0);
        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        if (CommonFileds.currentChecker.cashier_username != null && CommonFileds.currentChecker.cashier_username.trim().length() > 0) {
            sb.append(dineActivity.str_waiter);
            sb.append("：");
            sb.append(CommonFileds.currentChecker.cashier_username.trim());
            sb.append("\n");
        }
        //service tab
        if (CommonFileds.currentPos.pos_name != null && CommonFileds.currentPos.pos_name.trim().length() > 0) {
            sb.append(dineActivity.str_service_tab);
            sb.append("：");
            sb.append(CommonFileds.currentPos.pos_name.trim());
            sb.append("\n");
        }
        //add kitchen order time
        String kitchen_time = index_info.meal_time;
        sb.append(dineActivity.str_kitchen_time + "：");
        // With no recorded kitchen time, the current time at printing is used instead.
        if (kitchen_time != null && kitchen_time.trim().length() != 0) {
            sb.append(kitchen_time);
        } else {
            sb.append(sdf.format(new Date()));
        }
        sb.append("\n");
        esc.addText(sb.toString());

        //add divider
        esc.addText(divider);
        sb.setLength(0);
        //打印商品
        String allGoods = getGoodsStr(sb);

        //打印商品
        esc.addText(allGoods);
        //add divider
        esc.addText(divider);

        //打印商品总数、总价
        int goods_count = 0;
        // The item count is the sum of goods_qty over the transferred cart lines, not the number
        // of lines.
        for (LocalCartBean cartBean : transferdBeans
                ) {
            goods_count += cartBean.goods_qty;
        }
        double goods_total_price = customerBean.currentRecord.total_transferd;
        String total_price = CommonUtils.doubleToString(goods_total_price);
        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        String goods_total_count = dineActivity.str_total_count + " " + goods_count + " " + dineActivity.str_item;
        esc.addText(PrintUtils.printTwoDataK(context, goods_total_count, total_price, 2));
        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addText("\n");

        //add divider
        esc.addText(divider);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        //打印服务费金额
        double service_charge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
        // service_charge is a rate applied to the transferred total. For example, 100 at 0.1 gives
        // 10.
        String str_service_charge = CommonUtils.doubleToString(customerBean.currentRecord.total_transferd * service_charge);
        String str_coupons_price = CommonUtils.doubleToString(customerBean.currentRecord.deductMoney);
        if (service_charge > 0) {
            esc.addText(PrintUtils.printTwoDataK(dineActivity, dineActivity.str_service_charge, str_service_charge, 2) + "\n");
        }

        // Voucher lines print only when there is a deduction. getCouponStr recomputes each card's
        // deductMoney from the same goods total.
        if (customerBean.currentRecord.deductMoney > 0) {
            esc.addText("\n");
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            sb.setLength(0);
            String all_coupons = getCouponStr(sb, goods_total_price, 2);
            esc.addText(all_coupons);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        }
        //打印优惠券金额
        if (stampaBeans != null && stampaBeans.size() > 0) {

            esc.addText("\n");
            // Stamps are grouped first, so each group prints as one line with its count.
            ArrayList<CartDetails.StampaGroupBean> alGroupBean = CommonUtils.getStampaGroup(stampaBeans);

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            String all_coupons = getStampaStr1(sb, 2, alGroupBean);

            // The size set here, not the one before getStampaStr1, is the one that applies to the
            // stamp text.
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(all_coupons);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(divider);
        }

        // The total is rebuilt from the formatted strings, so it matches the printed subtotal and
        // service charge. For example, 100 + 10 - 15 = 95.
        double total_money = Double.parseDouble(total_price) + Double.parseDouble(str_service_charge) - customerBean.currentRecord.deductMoney;
        total_money = CommonUtils.getSS(dineActivity.num_type,total_money);
        // Deductions larger than the bill give a total of 0, never a negative amount.
        if (total_money <= 0) {
            total_money = 0;
        }

        //分单支付的单人需要支付的金额
        esc.addText("\n");
        //添加支付金额
        //设置字体大小
        int people_num = index_info.people;
        // The per-person share is computed only for more than one person, e.g. 95 / 2 = 47.5.
        // Otherwise it is 0 and the line below is not printed.
        double every_money = people_num > 1 ? total_money / people_num : 0;
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        String str_total = dineActivity.str_total;
        String str_print_money = CommonUtils.doubleToString(total_money);
        str_total = PrintUtils.printTwoDataK(dineActivity, str_total, str_print_money, 2);
        if (people_num > 1) {
            // An extra blank line leaves room for the people and average line that follows.
            esc.addText(str_total + "\n\n");
        } else {
            esc.addText(str_total + "\n");
        }

        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        String str_number = dineActivity.str_people_number1 + " " + people_num + " / " + dineActivity.str_average + " " + CommonUtils.doubleToString(every_money);
        if (people_num > 1) {
            esc.addText(str_number + "\n");
        }
        esc.addText(divider);

        String print_time = dineActivity.str_print_time + "：" + sdf.format(new Date());
        esc.addText(print_time);

        esc.addPrintAndFeedLines((byte) 2);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

        sb.setLength(0);
        // Location and meal number are repeated in large type at the bottom of the ticket.
        sb.append(dineActivity.str_location);
        sb.append(": ");
        if (index_info.table_cate_name == null) {
            sb.append(index_info.table_name);
        } else {
            sb.append(index_info.table_cate_name + " - " + index_info.table_name);
        }
        sb.append("\n");
        sb.append(dineActivity.str_meal_number);
        sb.append(": ");
        sb.append(last4_table_flag_sn);
        sb.append("\n");
        esc.addText(sb.toString());
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

        esc.addPrintAndFeedLines((byte) 1);
        //居中
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        //设置条形码的位置
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        //高度
        esc.addSetBarcodeHeight((byte) 80);
        //条码的宽度
        esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(dineActivity));
        String orderNo = index_info.table_flag_sn;
        // The order number is converted with genCodeB before addCODE128 prints it, so the barcode
        // is encoded in code set B.
        String orderNo_print = esc.genCodeB(orderNo);
        esc.addCODE128(orderNo_print);

        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        // Voucher text is left-aligned. Centering is turned back on afterwards for the footer.
        CommonUtils.getVoucherStr(dineActivity, esc, sb, customerBean.currentRecord.memberBean);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        if (CommonFileds.currentPos != null) {
            PrintUtils.printHeaderOrFooter(false, CommonFileds.currentPos, esc, dineActivity.iv_printer_footer,
                    CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
        }
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("powered by www.pos-vendor.example\n\n");

        // Paper is fed before the cut so the last lines clear the cutter.
        esc.addPrintAndFeedLines((byte) 3);
        //切纸
        esc.addCutPaper();
        //发送打印
        MyPrinter.getInstance(dineActivity).print(esc);

        handler.sendEmptyMessage(8);
    }

}
