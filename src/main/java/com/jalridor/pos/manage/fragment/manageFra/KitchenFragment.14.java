package com.jalridor.pos.manage.fragment.manageFra;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 厨房单
 */
public class KitchenFragment extends BasePosFragment implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {
    private TextView tv_checklist;
    private Gson gson;
    private Handler handler;
    private ManageActivity context;


    public String str_buyer_vip_name;
    public String str_customer_name;
    public String str_customer_phone;
    public String str_addr;

    public String str_pick_up_time;
    public String str_order_mark;
    private String str_remarks;
    private String str_modify;
    private String str_item;
    private String str_total;
    private String str_total_count;
    private String str_service_charge;
    private String str_kitchen_time;
    private String str_kitchen_order;
    private String str_service_tab;
    public String str_email;
    public String str_print_time;
    private String str_follow;
    private String str_kitchen_follow;
    private String str_kitchen_menu;
    private String kitchen_n_print;
    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;
    private int int_kitchen_n_print;
    public String strReprint;//加打
    boolean additionNow;
    private MyPrinter myPrinter;
    private boolean isOpenDebug;
    boolean needBlank;//是否要加空行
    boolean lowCost;//是否是省墨模式
    private EditText et_order_sn;
    private EditText et_waitnum;

    /**
     * Builds one kitchen ticket as ESC/POS commands and prints it kitchen_n_print times. Follow
     * kitchens also get customer details, totals and a barcode. A null bean is ignored.
     */
    private void printDine(final KitchenBeanNew kitchenBean) {
        if (kitchenBean == null) {
            return;
        }
        updateKitchenBean(kitchenBean);

        //虚线
        String strDi = PrintUtils.getDividerStr(context) + "\n";
        String strDi_1 = PrintUtils.getDividerStr2(context) + "\n";
        String table_number = "";

        try {
            // The last four characters of table_flag_sn become the meal number, e.g. "T0012345"
            // gives "2345". If the value is null or shorter than four characters, substring
            // throws, and short_table_flag_sn is used instead.
            table_number = kitchenBean.table_flag_sn.substring(kitchenBean.table_flag_sn.length() - 4);

        } catch (Exception e) {
            e.printStackTrace();
            table_number = kitchenBean.short_table_flag_sn;
        }

        StringBuffer sb = new StringBuffer();
        try {
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addText("\n");
            int start = 0;
            if (kitchenBean.location.contains("-")) {
                start = kitchenBean.location.indexOf(" - ") + 3;
            }
            int end = kitchenBean.location.lastIndexOf("（");

            // location must contain a full-width "（". Without it, end is -1, substring throws, and
            // the whole ticket goes to the failure branch at the bottom. Example: "Hall - A12（4人）"
            // gives start 7 and end 10, so the result is "A12".
            String location = kitchenBean.location.substring(start, end);

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // This overwrites the field and nothing here restores it, so later tickets keep
                // the follow menu text.
                str_kitchen_menu = str_kitchen_follow;
            }


            String title = context.getString(R.string.str_meal_number1, table_number);

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // 顶部显示的位置：有位置用位置，否则外卖单显示 str_follow
            String showLocation = MyApplication.getInstance().currentKitchenPos.is_follow == 1 ? this.str_follow : null;
            if (location != null && location.trim().length() > 0) {
                showLocation = location;
            }

            // A pick-up time containing "0000" is treated as absent, as is an empty one. The same
            // test guards the second pick-up line below.
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0 && !kitchenBean.meal_pick_up_time.contains("0000")) {
                String mealTime = getMealPickupTime1(kitchenBean.meal_pick_up_time);

                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(str_follow + "\n");
                    esc.addText(mealTime + "\n");
                    if (needBlank) esc.addText("\n");
                } else {
                    esc.addText(location + "\n");
                    esc.addText(mealTime + "\n");
                }

            } else {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(str_follow + "\n");
                    if (needBlank) esc.addText("\n");
                }

                esc.addText(showLocation + "\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if (needBlank) {
                esc.addText("\n");//前


            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // A positive tableFlagSnN adds the modification count after the meal number.
            if (kitchenBean.tableFlagSnN > 0) {

                esc.addText(title + "(" + str_modify + kitchenBean.tableFlagSnN + ")");
            } else {

                esc.addText(title);

            }


            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {//后
                esc.addText("\n\n");
            } else {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {

                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBean.order_mark));
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                if (kitchenBean.user_name != null && kitchenBean.user_name.trim().length() > 0) {
                    esc.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(kitchenBean.user_name));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }

                }
                if (kitchenBean.phone != null && kitchenBean.phone.trim().length() > 0) {
                    esc.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(kitchenBean.phone));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (kitchenBean.eamil != null && kitchenBean.eamil.trim().length() > 0) {
                    esc.addText(str_email + CommonUtils.replaceSpecBlankStr(kitchenBean.eamil));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (kitchenBean.address != null && kitchenBean.address.trim().length() > 0) {
                    esc.addText(str_addr + CommonUtils.replaceSpecBlankStr(kitchenBean.address));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (kitchenBean.json_rmkname_arr != null) {
                    // rmkname_arr is re-parsed from JSON on every print and replaces any earlier
                    // value.
                    kitchenBean.rmkname_arr = gson.fromJson(kitchenBean.json_rmkname_arr, new TypeToken<List<RmkBean>>() {
                    }.getType());

                    CommonUtils.addRmkArrToESC(esc, kitchenBean.rmkname_arr, needBlank);
                }
            }
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0 && !kitchenBean.meal_pick_up_time.contains("0000")) {
                String payUpTime = getMealPickupTime1(kitchenBean.meal_pick_up_time);

                if (payUpTime != null && payUpTime.trim().length() > 0) {
                    esc.addText(this.str_pick_up_time + payUpTime);
                }
            }


            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            esc.addText("\n\n");

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            String time = CommonUtils.getPatternTime(kitchenBean.transfer_kitchen_time, "MM/dd HH:mm:ss");
            String name = MyApplication.getInstance().currentKitchenPos.pos_name;
            String str = PrintUtils.printTwoDataK(context, " " + name, time, 1);
            esc.addText(str);

            // A delayed ticket gets one extra line with the real print time. delay_print is then
            // set to "0" and saved, so reprints leave the line out.
            if (kitchenBean.delay_print != null && kitchenBean.delay_print.equals("1")) {
                esc.addText("\n");
                String timeStr = "Print " + new SimpleDateFormat("HH:mm:ss").format(new Date());

                esc.addText(PrintUtils.printTwoDataK(context, " ", timeStr, 1));
                kitchenBean.delay_print = "0";

                updateKitchenBean(kitchenBean);

            }


            if (kitchenBean.indexStr != null) {
                esc.addText("  " + kitchenBean.indexStr + "\n");
            } else {
                esc.addText("\n");
            }


            if (kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) {
                String mmm = PrintUtils.printTwoDataK(context, "", kitchenBean.right_goods_type_name, true) + "\n";
                esc.addText(mmm);
            }

            // Font A with every emphasis off, so the goods list starts in plain print whatever was
            // set above.
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            esc.addText("\n");
            boolean flag1 = false;
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // On the second pass flag1 is forced true, so the goods step can never stop that
                // copy.
                if (!kitchenBean.additionNow) {
                    flag1 = appendDineGoodsWiFi(sb, kitchenBean, esc);
                } else {
                    flag1 = true;
                    getGoodsStr(sb, kitchenBean, esc);
                }

            } else {
                flag1 = appendDineGoodsWiFi(sb, kitchenBean, esc);
            }


            // When the goods could not be appended, nothing is printed. The handler still receives
            // the bean with the same code 2 that a finished print sends.
            if (!flag1) {
                Message message2 = Message.obtain();
                message2.obj = kitchenBean;
                message2.what = 2;
                handler.sendMessage(message2);
                return;
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            // sb may still hold text from the goods step, so it is cleared before reuse.
            sb.setLength(0);
            if (needBlank) sb.append("\n\n");
            sb.append(strDi_1);
            esc.addText(sb.toString());


            // Remarks that are only the remark label plus a full-width colon are skipped.
            // Otherwise that label is rewritten as "【label】".
            if (kitchenBean.str_goods_tags != null && kitchenBean.str_goods_tags.trim().length() > 0 && !kitchenBean.str_goods_tags.equals(str_remarks + "：")) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(kitchenBean.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】"));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n\n");
            }

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {

                int total_count = 0;
                for (KitchenGoodsNew gb : kitchenBean.list) {
                    total_count += gb.goods_qty;
                }
                // The money total comes from total_transferd, not from summing the items; only the
                // count is summed.
                double total_money = kitchenBean.total_transferd;
                String str_total_money = CommonUtils.doubleToString(total_money);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                String allnum = this.str_total_count + " " + total_count + " " + str_item;

                String tt = PrintUtils.printTwoDataK(context, allnum, "" + str_total_money, 2);
                esc.addText(tt);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n");


                esc.addText(strDi);

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                double service_total = kitchenBean.service_total;
                String str_service_total = CommonUtils.doubleToString(service_total);

                double deductMoney = kitchenBean.deductMoney;
                String str_deductMoney = CommonUtils.doubleToString(deductMoney);
                if (kitchenBean.service_total > 0) {
                    esc.addText(PrintUtils.printTwoDataK(context, this.str_service_charge, str_service_total, 2) + "\n");
                }
                if (kitchenBean.deductMoney > 0) {
                    esc.addText("\n");//前
                    // Two emphasis modes are switched on for the coupon line, then all are
                    // switched off again so the next lines print plain.
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    sb.setLength(0);
                    esc.addText(kitchenBean.couponStr);
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }

                if (kitchenBean.stampaStr != null && kitchenBean.stampaStr.length() > 0) {
                    esc.addText("\n");//前
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    sb.setLength(0);
                    sb.append(kitchenBean.stampaStr);
                    esc.addText(sb.toString());
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }


                // Example: 100.00 goods + 10.00 service - 5.00 coupon gives 105.00. Service and
                // coupon enter the total even when their lines are not printed, because they are
                // zero then.
                double pp = CommonUtils.getSS(2, total_money + service_total - deductMoney);//总计 = 商品总计 + 服务费-优惠券
                String str_pp = CommonUtils.doubleToString(pp);
                // Right-justified for the total only; justification goes back to left after this
                // block.
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                esc.addText(PrintUtils.printTwoDataK(context, this.str_total, "" + str_pp, 2));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            }

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);
            // Low-cost mode leaves out the footer with desk, member, times and order id.
            if (!lowCost) {
                esc.addText("\n");
                if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {

                }

                if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {

                    sb.append(this.str_service_tab + kitchenBean.pos_name);
                    sb.append("\n");
                }

                if (needBlank) sb.append("\n");
                if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {

                    sb.append(this.str_buyer_vip_name + kitchenBean.buyer_vip_name);
                    sb.append("\n");
                }

                sb.append(str_print_time);
                sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
                sb.append("\n");

                String time1 = CommonUtils.getPatternTime(kitchenBean.transfer_kitchen_time, "yyyy-MM-dd HH:mm:ss:SSS");

                sb.append(str_kitchen_time + time1);
                sb.append("\n");

                // The kitchen order id is used when present, otherwise the parent order number.
                if (kitchenBean.kitchen_id != null) {
                    sb.append(str_kitchen_order + kitchenBean.kitchen_id);
                } else {
                    sb.append(str_kitchen_order + kitchenBean.parent_order_sn);
                }

                sb.append("\n");


            }
            if (needBlank) sb.append("\n");
            esc.addText(sb.toString());
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {

                esc.addText("\n");

                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER); // 设置打印格式
                esc.addText("\n");
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW); // 设置条码可识别字符位置在条码下方
                esc.addSetBarcodeHeight((byte) 80); // 设置条码高度为80
                esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(context)); // 设置条码单元宽度
                // The barcode encodes the full table_flag_sn, not the shortened meal number.
                esc.addCODE128(esc.genCodeB(kitchenBean.table_flag_sn)); // 设置条码

                esc.addText("\n");
            }
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            // Cleared so the reprint marker below is printed alone, not after the footer text.
            sb.setLength(0);

            String printstr = "";

            // Only a bean already marked printed ("1") gets the large reprint marker.
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                printstr = sb.append(strReprint + "\n").toString();
                esc.addText(printstr);


            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("powered by www.pos-vendor.example\n");
            }


            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            if (location != null && location.trim().length() > 0) {
                location = location.trim();
                // A location over 18 UTF-8 bytes is cut to five characters so it fits the
                // triple-size bottom line. Six CJK characters (18 bytes) stay whole; seven (21
                // bytes) become five. More than 18 bytes means at least seven UTF-16 units, so the
                // cut cannot run past the end.
                if (location.getBytes(StandardCharsets.UTF_8).length > 18) {
                    location = location.substring(0, 5);
                }
                String str2;
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    // Follow kitchens put the location on the left and the table number on the
                    // right; other kitchens use the reverse order.
                    str2 = PrintUtils.printTwoDataK(context, location, table_number, 3);
                } else {
                    str2 = PrintUtils.printTwoDataK(context, table_number, location, 3);
                }
                esc.addText(str2);
            } else {
                // With no location, the meal number fills both sides.
                esc.addText(PrintUtils.printTwoDataK(context, table_number, table_number, 3));
            }

            esc.addText("\n");

            // Feeds four lines so the last text clears the cutter before the cut.
            esc.addPrintAndFeedLines((byte) 4);
            esc.addCutPaper();

            try {
                // A null or non-numeric kitchen_n_print prints one copy. Zero or a negative number
                // prints nothing, but message 2 is still sent below.
                int_kitchen_n_print = Integer.parseInt(this.kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }
            // Views may only be changed on the main thread; runOnUiThread posts the text update
            // there.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_checklist.setText("开始打印:" + kitchenBean.wait_num);
                }
            });
            // int_kitchen_n_print is a field, not a local. The nested printDine call below parses
            // and counts it down too, so this loop sees whatever value that call leaves.
            while (int_kitchen_n_print > 0) {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    // In follow mode the first print builds the normal ticket. If
                    // pos_print_second_copy is 1, printDine runs again with additionNow true,
                    // rebuilds the ticket with goods from getGoodsStr, and sends its own message.
                    if (kitchenBean.additionNow == false) {
                        myPrinter.print(esc);
                        kitchenBean.additionNow = true;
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
                // Reset after every pass, so each later copy starts again from the first-copy
                // layout.
                kitchenBean.additionNow = false;
                int_kitchen_n_print--;
            }
            Message message = Message.obtain();
            message.obj = kitchenBean;
            message.what = 2;
            handler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
            kitchenBean.isPrintNow = false;


            updateKitchenBean(kitchenBean);
            sendFlagPrintFailed(e.getMessage());
            if (isOpenDebug) {
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
            }
        }
    }


    @Override
    public EditText[] getEditTexts() {
        return new EditText[]{et_order_sn, et_waitnum};
    }
}
