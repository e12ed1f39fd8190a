package com.jalridor.pos.kitchenmanagement;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KitchenManagementActivityNEW extends BaseActivity implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {

    /**
     * The trailing separator lets log file names be appended directly.
     */
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;

    private String str_item;
    private String str_total_count;
    private String str_total;
    private String str_modify;
    private String str_service_charge;

    private String str_order_mark;
    private String str_customer_name;
    private String str_customer_phone;
    private String str_email;
    private String str_addr;
    private String str_print_time;

    public String str_kitchen_order;
    public String str_kitchen_time;
    public String str_service_tab;
    public String str_buyer_vip_name;
    private String str_pick_up_time;
    private String str_follow;
    private String str_kitchen_follow;
    private String str_kitchen_menu;

    boolean isOpenDebug;
    /**
     * 厨房单打印份数
     */
    private String kitchen_n_print;
    private Handler handler;
    private int int_kitchen_n_print;
    private String strReprint;
    private MyPrinter myPrinter;
    boolean lowCost;
    boolean needBlank;

    /**
     * Builds one ESC/POS kitchen ticket for the bean and prints it kitchen_n_print times. A null
     * bean is ignored.
     */
    private void printDine(KitchenBeanNew bean) {
        if (bean == null) {
            return;
        }
        // The bean is saved before the ticket is built. The failure path saves it again with
        // isPrintNow cleared.
        updateKitchenBean(bean);
        //输出打印内容
        final String dividers = PrintUtils.getDividerStr(this) + "\n";
        final String division = PrintUtils.getDividerStr2(this) + "\n";
        String tableFlagSn;
        try {
            // Keeps the last four characters, e.g. "A0012345" becomes "2345". A null or shorter
            // value throws, and short_table_flag_sn is used instead.
            tableFlagSn = bean.table_flag_sn.substring(bean.table_flag_sn.length() - 4, bean.table_flag_sn.length());
        } catch (Exception e) {
            e.printStackTrace();
            tableFlagSn = bean.short_table_flag_sn;
        }
        StringBuffer sb = new StringBuffer();
        try {

            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addText("\n");
            String location = bean.location;
            // Keeps the text between " - " and the full-width "（". For example, "Hall - Bar（2F）"
            // gives index 7 and indexLeft 10, so location is "Bar". Without "（", indexLeft is -1
            // and substring throws. A null location throws too. Both cases end in the outer catch,
            // and the ticket is reported as failed.
            int index = location.indexOf(" - ") + 3;
            int indexLeft = location.indexOf("（");
            location = location.substring(index, indexLeft);
            // Follow-mode terminals swap the menu title for the follow title.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                str_kitchen_menu = str_kitchen_follow;
            }
            String str_kitchen_menu1 = getString(R.string.str_meal_number1, tableFlagSn);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            String locationOrName = null;
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                locationOrName = str_follow;
            }
            if (location != null && (!location.trim().isEmpty())) {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    locationOrName = location;
                } else {
                    locationOrName = location;
                }
            }

            // A blank pick-up time, or one containing "0000", counts as absent. The header then
            // falls back to the follow label and location line.
            if (bean.meal_pick_up_time != null && (!bean.meal_pick_up_time.trim().isEmpty()) && (!bean.meal_pick_up_time.contains("0000"))) {
                String pick_time = bean.meal_pick_up_time;
                pick_time = CommonUtils.getIsTodayTime(pick_time);
                pick_time = CommonUtils.replaceSpecBlankStr(pick_time);

                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(PrintUtils.printTwoDataK(this, str_follow, pick_time, 3) + "\n");
                    if (needBlank) {
                        esc.addText("\n");
                    }
                    PrintUtils.printTwoDataK(this, locationOrName, pick_time, 3);
                } else {
                    esc.addText(location + "\n");
                    esc.addText(pick_time + "\n");
                    PrintUtils.printTwoDataK(this, locationOrName, pick_time, 3);
                }
            } else {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(str_follow + "\n");
                    if (needBlank) {
                        esc.addText("\n");
                    }
                }
                esc.addText(locationOrName + "\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if (needBlank) {
                esc.addText("\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            if (bean.tableFlagSnN > 0) {
                esc.addText(str_kitchen_menu1 + "(" + str_modify + bean.tableFlagSnN + ")");
            } else {
                esc.addText(str_kitchen_menu1);
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n");
            } else {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if (bean.order_mark != null && !bean.order_mark.trim().isEmpty()) {
                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(bean.order_mark));
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                if (bean.user_name != null && !bean.user_name.trim().isEmpty()) {
                    esc.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(bean.user_name));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (bean.phone != null && !bean.phone.trim().isEmpty()) {
                    esc.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(bean.phone));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (bean.eamil != null && !bean.eamil.trim().isEmpty()) {
                    esc.addText(str_email + CommonUtils.replaceSpecBlankStr(bean.eamil));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (bean.address != null && !bean.address.trim().isEmpty()) {
                    esc.addText(str_addr + CommonUtils.replaceSpecBlankStr(bean.address));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
            }

            if (bean.meal_pick_up_time != null && (!bean.meal_pick_up_time.trim().isEmpty()) && (!bean.meal_pick_up_time.contains("0000"))) {
                String pick_time = bean.meal_pick_up_time;
                pick_time = CommonUtils.getIsTodayTime(pick_time);
                esc.addText(str_pick_up_time + CommonUtils.replaceSpecBlankStr(pick_time));
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n\n");
            } else {
                esc.addText("\n\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(" " + MyApplication.getInstance().currentKitchenPos.pos_name);
            if (bean.indexStr != null) {
                esc.addText("  " + bean.indexStr + "\n");
            } else {
                esc.addText("\n");
            }
            if (bean.right_goods_type_name != null && !bean.right_goods_type_name.trim().isEmpty()) {
                esc.addText(PrintUtils.printTwoDataK(this, "", bean.right_goods_type_name, true) + "\n");
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            // Follow-mode reprint passes (additionNow true) list goods with getGoodsStr. Every
            // other pass uses appendDineGoodsWiFi.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                if (!bean.additionNow) {
                    appendDineGoodsWiFi(sb, bean, esc);
                } else {
                    getGoodsStr(sb, bean, esc);
                }
            } else {
                appendDineGoodsWiFi(sb, bean, esc);
            }


            //先初始化
            sb.setLength(0);
            if (needBlank) {
                sb.append("\n\n");
            }
            sb.append(division);
            esc.addText(sb.toString());

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                int goods_count = 0;
                // Sums item quantities rather than counting lines, so two lines of qty 3 show 6. A
                // null list throws and goes to the failure path.
                for (KitchenGoodsNew goodsCount : bean.list) {
                    goods_count += goodsCount.goods_qty;
                }
                String totalProductCost = CommonUtils.doubleToString(bean.total_transferd);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(PrintUtils.printTwoDataK(this, str_total_count + " " + goods_count + " " + str_item, totalProductCost, 2));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n");
                esc.addText(dividers);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                String serviceTotal = CommonUtils.doubleToString(bean.service_total);
                CommonUtils.doubleToString(bean.deductMoney);
                // The service charge is printed only when positive. The coupon text prints in
                // bold, underlined, double size, and only when deductMoney is positive. The style
                // is reset right after it so the total keeps the normal font.
                if (bean.service_total > 0) {
                    esc.addText(PrintUtils.printTwoDataK(this, str_service_charge, serviceTotal, 2) + "\n");
                }
                if (bean.deductMoney > 0) {
                    esc.addText("\n");
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    sb.setLength(0);
                    esc.addText(bean.couponStr);
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }
                // The total is right-aligned. Justification is set back to left below, so later
                // text is not affected.
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(PrintUtils.printTwoDataK(this, str_total, bean.pos_order_price + "", 2));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            // 先清空
            sb.setLength(0);

            // In low-cost mode the footer is skipped: service tab, member name, print and transfer
            // times, and order number.
            if (!lowCost) {
                esc.addText("\n\n");
                String cashier_username = bean.cashier_username;
                if (cashier_username != null) {
                    cashier_username.trim().length();
                }
                if (bean.pos_name != null && !bean.pos_name.trim().isEmpty()) {
                    sb.append(str_service_tab + bean.pos_name);
                    sb.append("\n");
                }
                if (needBlank) {
                    sb.append("\n");
                }

                if (bean.buyer_vip_name != null && !bean.buyer_vip_name.trim().isEmpty()) {
                    sb.append(str_buyer_vip_name + bean.buyer_vip_name);
                    sb.append("\n");
                }

                sb.append(str_print_time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                Date date = new Date(); // this object contains the current date value
                String currentTime = sdf.format(date);
                sb.append(currentTime);
                sb.append("\n");
                String patternTime = CommonUtils.getPatternTime(bean.transfer_kitchen_time, "yyyy-MM-dd HH:mm:ss:SSS");
                sb.append(str_kitchen_time + patternTime);
                sb.append("\n");
                // kitchen_id is preferred as the order number. parent_order_sn is used only when
                // kitchen_id is null.
                if (bean.kitchen_id != null) {
                    sb.append(str_kitchen_order + bean.kitchen_id);
                } else {
                    sb.append(str_kitchen_order + bean.parent_order_sn);
                }
                sb.append("\n");
            }
            if (needBlank) {
                sb.append("\n");
            }
            esc.addText(sb.toString());

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // 下面条形码
                esc.addText("\n");
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("\n");
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW); //设置条码可识别字符的位置在条码下方
                esc.addSetBarcodeHeight((byte) 80); //设置条码高度为80点
                esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(this)); //设置条码单元宽度
                // The barcode encodes the full table_flag_sn, not the four-character meal number
                // printed above.
                esc.addCODE128(esc.genCodeB(bean.table_flag_sn));

                esc.addText("\n");
            }

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);
            //是否打印过,补打

            if (bean.is_printed != null && bean.is_printed.equals("1")) {
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                esc.addText(sb.append(strReprint + "\n").toString());
            }

            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("powered by www.vendor.example\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);

            // The bottom line repeats the meal number and location, in swapped order between
            // follow and non-follow mode. With no location, the meal number fills both sides.
            if (location != null && (!location.trim().isEmpty())) {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(PrintUtils.printTwoDataK(this, location.trim(), tableFlagSn, 3));
                } else {
                    esc.addText(PrintUtils.printTwoDataK(this, tableFlagSn, location.trim(), 3));
                }
            } else {
                esc.addText(PrintUtils.printTwoDataK(this, tableFlagSn, tableFlagSn, 3));
            }
            esc.addText("\n");
            // Feeds four lines before cutting, so the last printed line clears the cutter.
            esc.addPrintAndFeedLines((byte) 4);
            esc.addCutPaper();

            try {
                // Integer.parseInt throws NumberFormatException for null or non-numeric text, and
                // one copy is then printed. A value of zero or less prints nothing, but the
                // handler message below is still sent.
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                int_kitchen_n_print = 1;
            }

            // The copy count is a field, so the nested printDine call re-parses it and counts it
            // down to zero. When control returns here, the decrement takes it below zero and the
            // outer loop ends after this pass. The nested call also sends its own handler message.
            while (int_kitchen_n_print > 0) {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    // In follow mode, the first pass prints the ticket built with
                    // appendDineGoodsWiFi and then sets additionNow. If pos_print_second_copy is
                    // 1, printDine is re-entered, which rebuilds the whole ticket with the
                    // getGoodsStr goods list and prints it once more.
                    if (!bean.additionNow) {
                        myPrinter.print(esc);
                        bean.additionNow = true;
                        if (bean.pos_print_second_copy == 1) {
                            printDine(bean);
                        }
                    } else {
                        myPrinter.print(esc);
                        bean.additionNow = false;
                    }
                } else {
                    myPrinter.print(esc);
                }

                // Every copy ends with additionNow false, so the next copy and the next call start
                // again from the full goods list.
                bean.additionNow = false;
                int_kitchen_n_print--;
            }
            // Sent once after all copies, with what 2 and the bean as payload.
            Message message = Message.obtain();
            message.obj = bean;
            message.what = 2;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            bean.isPrintNow = false;
            updateKitchenBean(bean);
            sendFlagPrintFailed(e.getMessage());
            if (isOpenDebug) {
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
            }
        }
    }

}
