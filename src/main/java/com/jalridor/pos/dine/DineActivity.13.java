package com.jalridor.pos.dine;

import android.content.Context;
import android.view.View;

import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.MyPrinter;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {
    /**
     * Builds one ESC/POS ticket for a kitchen order and sends it kitchen_n_print times. Tickets
     * whose printer type is "follow" also get customer details, totals and a barcode. A null bean
     * returns without reporting any status.
     */
    private void printDine(final KitchenBeanNew kitchenBean) {
        if (kitchenBean == null) {
            return;
        }

        // There are two divider widths: dash42 closes the goods list and dash40 follows the item
        // count on follow tickets.
        String dash40 = PrintUtils.getDividerStr(context) + "\n";
        String dash42 = PrintUtils.getDividerStr2(context) + "\n";

        String shortTableCode = "";
        try {
            // Keeps the last four characters of table_flag_sn, so "T0012345" gives "2345". A null
            // value or one shorter than four characters throws, and short_table_flag_sn is used
            // instead.
            shortTableCode = kitchenBean.table_flag_sn.substring(kitchenBean.table_flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            shortTableCode = kitchenBean.short_table_flag_sn;
        }

        String location = "";
        String str_meal_number = "";

        int endIndex = 0;
        StringBuffer bufferNew = new StringBuffer();

        try {

            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addText("\n");

            if (kitchenBean.location.contains("-")) {
                endIndex = kitchenBean.location.indexOf(" - ") + " - ".length();
            }
            int index_2 = kitchenBean.location.indexOf("（");

            // The location must contain "（" at or after endIndex; otherwise substring throws and
            // the whole ticket fails. Example: "A - Hall（2F）" gives endIndex 4, index_2 8 and
            // location "Hall".
            location = kitchenBean.location.substring(endIndex, index_2);
            // This field keeps the follow value for every later ticket, not just this one.
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                str_kitchen_menu = str_kitchen_follow;
            }
            str_meal_number = context.getString(R.string.str_meal_number1, shortTableCode);

            //print location size
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            String subTitle = null;
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                subTitle = str_follow;
            }
            // A non-blank location takes precedence over the follow label as the subtitle.
            if (location != null && location.trim().length() > 0) {
                subTitle = location;
            }
            // A pickup time containing "0000" is treated as unset, and the plain subtitle is
            // printed instead.
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0 && !kitchenBean.meal_pick_up_time.contains("0000")) {
                String date1 = kitchenBean.meal_pick_up_time;
                String date2 = null;
                date2 = CommonUtils.getIsTodayTime1(date1);
                date2 = CommonUtils.replaceSpecBlankStr(date2);
                if (kitchenBean.simplePrinter.type.equals("follow")) {
                    esc.addText(str_follow + "\n");
                    esc.addText(date2 + "\n");
                    if (needBlank) {
                        esc.addText("\n");
                    }
                } else {
                    esc.addText(location + "\n");
                    esc.addText(date2 + "\n");
                }
            } else {
                if (kitchenBean.simplePrinter.type.equals("follow")) {
                    esc.addText(str_follow + "\n");
                    if (needBlank) {
                        esc.addText("\n");
                    }
                }
                esc.addText(subTitle + "\n");
            }

            //print the order number size
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // The reprint suffix is added only to split tickets whose cart status is 1.
            if (kitchenBean.split_print) {
                if (kitchenBean.cartstatus_id == 1) {
                    esc.addText(str_meal_number + "(" + strReprint1 + ")");
                } else {
                    esc.addText(str_meal_number);
                }
            } else {
                esc.addText(str_meal_number);
            }

            //print remarks
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            // needBlank adds extra blank lines between sections throughout the ticket.
            if (needBlank) {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (needBlank) {
                esc.addText("\n\n");
            } else {
                esc.addText("\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            String rmk = null;
            if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {
                rmk = kitchenBean.order_mark;
                rmk = CommonUtils.replaceSpecBlankStr(rmk);

                esc.addText(str_order_mark + ":" + rmk);
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }
            if (kitchenBean.simplePrinter.type.equals("follow")) {

                //print customer name
                String customerName = null;
                if (kitchenBean.user_name != null && kitchenBean.user_name.trim().length() > 0) {
                    customerName = kitchenBean.user_name;
                    customerName = CommonUtils.replaceSpecBlankStr(customerName);

                    esc.addText(str_customer_name + ":" + customerName);
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                String customerPhone = null;
                if (kitchenBean.phone != null && kitchenBean.phone.trim().length() > 0) {
                    customerPhone = kitchenBean.phone;
                    customerPhone = CommonUtils.replaceSpecBlankStr(customerPhone);

                    esc.addText(str_customer_phone + ":" + customerPhone);
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                String email = null;
                if (kitchenBean.eamil != null && kitchenBean.eamil.trim().length() > 0) {
                    email = kitchenBean.eamil;
                    email = CommonUtils.replaceSpecBlankStr(email);

                    esc.addText(str_email + ":" + email);
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                String address = null;
                if (kitchenBean.address != null && kitchenBean.address.trim().length() > 0) {
                    address = kitchenBean.address;
                    address = CommonUtils.replaceSpecBlankStr(address);

                    esc.addText(str_addr + ":" + address);
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                CommonUtils.addRmkArrToESC(esc, kitchenBean.rmkname_arr, needBlank);
            }
            // The pickup time is printed a second time here as a labelled line, using the same
            // "0000" rule as above.
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0 && !kitchenBean.meal_pick_up_time.contains("0000")) {
                String date1 = kitchenBean.meal_pick_up_time;
                String date2 = null;

                date2 = CommonUtils.getIsTodayTime1(date1);

                esc.addText(str_pick_up_time + ":" + CommonUtils.replaceSpecBlankStr(date2));
            }

            //print the left for table name size
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText("\n\n");


            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            // The kitchen time is shortened to month, day and time to fit beside the printer name.
            String strKitchenTime = CommonUtils.getPatternTime(kitchenBean.transfer_kitchen_time, "MM/dd HH:mm:ss");
            esc.addText(PrintUtils.printTwoDataK(context, " " + kitchenBean.simplePrinter.printer_name, strKitchenTime, 1));
            if (kitchenBean.indexStr != null) {
                esc.addText("  " + kitchenBean.indexStr + "\n");
            } else {
                esc.addText("\n");
            }
            if (kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) {
                esc.addText(PrintUtils.printTwoDataK(context, "", kitchenBean.right_goods_type_name, true) + "\n");
            }

            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText("\n");

            //print the goods list
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                if (!kitchenBean.additionNow) {
                    appendDineGoodsWiFi(bufferNew, kitchenBean, esc);
                } else {
                    getGoodsStr(bufferNew, kitchenBean, esc);
                }
            } else {
                appendDineGoodsWiFi(bufferNew, kitchenBean, esc);
            }

            // The buffer is reset so that only the spacing and the divider are added here.
            bufferNew.setLength(0);

            if (needBlank) {
                bufferNew.append("\n\n");
            }
            bufferNew.append(dash42);
            esc.addText(bufferNew.toString());

            //end the goods list

            //start 添加备注消息(外卖)
            if (kitchenBean.str_goods_tags != null && kitchenBean.str_goods_tags.trim().length() > 0 && !kitchenBean.str_goods_tags.equals(str_remarks + "：")) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                esc.addText(kitchenBean.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】"));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n\n");
            }

            //start 添加套餐数量，费用总数等消息
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                //打印数量
                int itemCount = 0;
                // Only top-level quantities are summed; sub-items are not counted.
                for (KitchenGoodsNew kg : kitchenBean.list) {
                    itemCount += kg.goods_qty;
                }
                //打印费用总计
                String subtotal = CommonUtils.doubleToString(kitchenBean.total_transferd);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                String leftLine = str_total_count + " " + itemCount + " " + str_item;
                esc.addText(PrintUtils.printTwoDataK(context, leftLine, subtotal, 2));

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n");
                esc.addText(dash40);


                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                //添加服务费

                String strSc = CommonUtils.doubleToString(kitchenBean.service_total);
                CommonUtils.doubleToString(kitchenBean.deductMoney);
                if (kitchenBean.service_total > 0) {
                    esc.addText(PrintUtils.printTwoDataK(context, str_service_charge, strSc, 2) + "\n");
                }

                //deduct
                if (kitchenBean.deductMoney > 0) {
                    esc.addText("\n");
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    bufferNew.setLength(0);
                    esc.addText(kitchenBean.couponStr);
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }


                if (kitchenBean.stampaStr != null && kitchenBean.stampaStr.length() > 0) {
                    esc.addText("\n");
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    bufferNew.setLength(0);
                    bufferNew.append(kitchenBean.stampaStr);
                    esc.addText(bufferNew.toString());
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }

                // Right alignment applies only to the total line and is reset to left right after
                // this block.
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(PrintUtils.printTwoDataK(context, str_total, kitchenBean.pos_order_price + "", 2));

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            //start 单号

            bufferNew.setLength(0);
            // Low-cost tickets leave out the waiter, counter, customer, times and order-number
            // block. The extra blank line below still applies.
            if (!lowCost) {
                esc.addText("\n\n");

                //收银员
                if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {
                    bufferNew.append(str_waiter + "：" + kitchenBean.cashier_username);
                    bufferNew.append("\n");
                }

                //服务台
                if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {
                    bufferNew.append(str_service_tab + kitchenBean.pos_name);
                    bufferNew.append("\n");
                }
                if (needBlank) {
                    bufferNew.append("\n");
                }
                //客户名称
                if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                    bufferNew.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                    bufferNew.append("\n");
                }

                //print the print time
                bufferNew.append(str_print_time + "：");
                // The print time is the device's current time to the millisecond, while the
                // kitchen time below comes from the order.
                bufferNew.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
                bufferNew.append("\n");

                String order_date;
                order_date = kitchenBean.transfer_kitchen_time;
                order_date = CommonUtils.getPatternTime(order_date, "yyyy-MM-dd HH:mm:ss:SSS");
                bufferNew.append(str_kitchen_time + "：" + order_date);
                bufferNew.append("\n");

                //kitchen_id, order_id
                if (kitchenBean.kitchen_id != null) {
                    bufferNew.append(str_kitchen_order + "：" + kitchenBean.kitchen_id);
                } else {
                    bufferNew.append(str_kitchen_order + "：" + kitchenBean.parent_order_sn);
                }

                bufferNew.append("\n");
            }


            if (needBlank) {
                bufferNew.append("\n");
            }
            esc.addText(bufferNew.toString());
            //end 单号


            if (kitchenBean.simplePrinter.type.equals("follow")) {
                esc.addText("\n");
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("\n");
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                esc.addSetBarcodeHeight((byte) 80);
                esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));
                // The barcode encodes the full table_flag_sn, not the shortened code printed in
                // large type.
                esc.addCODE128(esc.genCodeB(kitchenBean.table_flag_sn));
                esc.addText("\n");
            }


            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            bufferNew.setLength(0);
            // Only the string "1" marks a reprint; null or any other value prints no reprint line.
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                bufferNew.append(strReprint + "\n");
                esc.addText(bufferNew.toString());
            }

            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (kitchenBean.simplePrinter.type.equals("follow")) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("powered by www.pos-vendor.example\n");
            }


            //桌子码字体
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            if (location != null && location.trim().length() > 0) {
                location = location.trim();
                // A location over 18 UTF-8 bytes is cut to its first five characters. Six Chinese
                // characters (18 bytes) stay whole, while seven (21 bytes) become five.
                if (location.getBytes(StandardCharsets.UTF_8).length > 18) {
                    location = location.substring(0, 5);
                }
                String leftName = null;
                // Follow tickets put the location on the left and the table code on the right.
                // Other tickets swap the two.
                if (kitchenBean.simplePrinter.type.equals("follow")) {
                    leftName = PrintUtils.printTwoDataK(DineActivity.this, location.trim(), shortTableCode, 3);
                } else {
                    leftName = PrintUtils.printTwoDataK(DineActivity.this, shortTableCode, location.trim(), 3);
                }
                esc.addText(leftName);
            } else {
                // Without a location, the short table code fills both sides of the line.
                esc.addText(PrintUtils.printTwoDataK(context, shortTableCode, shortTableCode, 3));
            }
            esc.addText("\n");


            esc.addPrintAndFeedLines((byte) 4);

            esc.addCutPaper();

            // A value that is null or not a number falls back to a single copy. Zero or a negative
            // count prints nothing, but the order is still reported as printed.
            try {
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }
            // The copy counter is a field shared with the nested call below, which parses it again
            // and counts it down to zero. After a second copy has printed, this outer loop
            // therefore ends after its current pass, whatever kitchen_n_print says.
            while (int_kitchen_n_print > 0) {
                if (kitchenBean.simplePrinter.type.equals("follow")) {
                    if (!kitchenBean.additionNow) {
                        myPrinter.print(esc);
                        kitchenBean.additionNow = true;

                        // The nested call enters with additionNow already true, so it builds its
                        // goods list with getGoodsStr instead of appendDineGoodsWiFi. It also runs
                        // its own copy loop and reports its own printed status.
                        if (kitchenBean.pos_print_second_copy == 1) {
                            printDine(kitchenBean);
                        }
                    } else {
                        myPrinter.print(esc);
                        kitchenBean.additionNow = false;
                    }
                } else {
                    myPrinter.print(esc);
                }

                // Cleared on every pass so the next copy, and the next call for this bean, start
                // again from the first goods layout.
                kitchenBean.additionNow = false;
                int_kitchen_n_print--;
            }
            sendFlagPrinted(kitchenBean);
        } catch (Exception e) {
            e.printStackTrace();

            sendFlagPrintFailed(e.getMessage(), kitchenBean);
        }
    }

    public String strReprint, strReprint1;
    public String str_customer_name, str_customer_phone, str_item;
    public String str_addr, str_email, str_pick_up_time;

    private int int_kitchen_n_print;
    private String str_follow;//外卖单
    public String str_total_count, str_total, str_service_charge;

    private String str_kitchen_menu, str_kitchen_order;
    public String str_print_time, str_kitchen_time;
    private String kitchen_n_print;
    public String str_waiter, str_service_tab;
    private String str_buyer_vip_name;
    private String str_order_mark, str_kitchen_follow;
    public String str_remarks;

    public MyPrinter myPrinter;
    private Context context;

    boolean lowCost;
    boolean needBlank;

    private int maxRight, maxMiddle;

    /**
     * Finds the widest quantity column and the widest amount column across all goods and their
     * sub-items, measured in GB2312 bytes so that a Chinese character counts as two. The list must
     * not be null. An empty list leaves both widths at 0.
     */
    private void setNeedLength(KitchenBeanNew kitchenBean) {
        maxRight = 0;
        maxMiddle = 0;

        //这里就是计算容量
        for (KitchenGoodsNew gg : kitchenBean.list) {
            // Example: quantity 2 with unit "份" gives "2 份", which is 1 + 1 + 2 = 4 bytes.
            String goodsName = gg.goods_qty + " " + gg.sale_unit_name;
            byte[] goodsNameStrByte = goodsName.getBytes(Charset.forName("GB2312"));
            if (maxMiddle < goodsNameStrByte.length) {
                maxMiddle = goodsNameStrByte.length;
            }
            String rightStr = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBean.isMember, gg.base_price, gg.rent_price, gg.cuxiao_price)) * gg.goods_qty);
            byte[] rightStrByte = rightStr.getBytes(Charset.forName("GB2312"));
            if (maxRight < rightStrByte.length) {
                maxRight = rightStrByte.length;
            }

            // Goods without sub-items are measured on their own line only.
            if (gg.son_list != null) {
                for (InnerKitchenGoodsNew ss : gg.son_list) {
                    String sonGoodsName = CommonUtils.getWeightFormat1(ss.goods_qty) + " " + ss.sale_unit_name;
                    byte[] sonGoodsNameStrByte = sonGoodsName.getBytes(Charset.forName("GB2312"));
                    if (maxMiddle < sonGoodsNameStrByte.length) {
                        maxMiddle = sonGoodsNameStrByte.length;
                    }
                    // A sub-item amount is its unit price times its own quantity times the parent
                    // quantity. Example: 3.5 × 2 × 3 = 21.
                    String sonRightStr = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBean.isMember, ss.shop_price, ss.rent_price, 0D)) * ss.goods_qty * gg.goods_qty);
                    byte[] sonRightStrByte = sonRightStr.getBytes(Charset.forName("GB2312"));
                    if (maxRight < sonRightStrByte.length) {
                        maxRight = sonRightStrByte.length;
                    }
                }
            }
        }
    }
}
