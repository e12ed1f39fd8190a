package com.jalridor.pos.manage.fragment.manageFra;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KitchenFragment extends BasePosFragment implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {

    private int int_kitchen_n_print;

    private MyPrinter myPrinter;

    private ManageActivity context;

    private TextView tv_checklist;

    private Handler handler;

    private String str_kitchen_menu;
    private String str_modify;
    private String str_remarks;
    private String str_follow;

    private String str_total_money;
    public String str_pos;
    public String str_pick_up_time;
    public String str_addr;
    public String str_customer_name;
    public String str_customer_phone;
    public String str_email;
    public String str_order_mark;

    public String strReprint;
    public String str_cashier;
    public String str_print_time;
    public String str_pay_time;
    public String str_network_connection;
    public String str_buyer_vip_name;

    private Gson gson;
    private String kitchen_n_print;

    boolean needBlank;
    private boolean isOpenDebug;
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;// 错误日志保存路径

    /**
     * Builds one ESC/POS kitchen ticket for a takeout order and sends it kitchen_n_print times. A
     * null bean prints nothing. Any exception while building or sending marks the bean as not
     * printing and reports the failure instead of the done message.
     */
    private void printTakeout(final KitchenBeanNew kitchenBean) {
        if (kitchenBean == null) {
            return;
        }

        updateKitchenBean(kitchenBean);
        PrintUtils.getDividerStr(context);
        //分割线--------
        String divider = PrintUtils.getDividerStr2(context) + "\n";

        // 取号：流水号的后四位，取不到时用短流水号
        String tableSn;
        try {
            // The ticket number is the last four characters of the serial, e.g. "SN123456" gives
            // "3456". A null serial or one shorter than four characters throws here and falls back
            // to short_table_flag_sn.
            tableSn = kitchenBean.table_flag_sn.substring(kitchenBean.table_flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            tableSn = kitchenBean.short_table_flag_sn;
        }
        StringBuffer sb = new StringBuffer();
        try {
            String placeName = "";
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();

            esc.addText("\n");
            try {
                // The place name is the text between " - " and the last full-width "（", e.g. "Hall
                // - Table 5（A）" gives "Table 5". If the substring throws, placeName stays empty
                // and the footer shows the ticket number twice.
                int index = kitchenBean.location.indexOf(" - ");
                int index2 = kitchenBean.location.lastIndexOf("（");
                placeName = kitchenBean.location.substring(index + 3, index2);
            } catch (Exception e) {
            }

            // This is a field assignment, so in follow mode str_kitchen_menu keeps str_follow for
            // later tickets too. Nothing here sets it back.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                str_kitchen_menu = str_follow;
            }
            String strTableName = context.getString(R.string.str_meal_number1, tableSn);

            // 餐桌
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addText(str_follow + "\n");
            }

            esc.addText(kitchenBean.table_name + "\n");
            if (needBlank) {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // A positive tableFlagSnN adds the modification count after the ticket number, as "("
            // + str_modify + n + ")".
            if (kitchenBean.tableFlagSnN > 0) {
                esc.addText(strTableName + "(" + str_modify + kitchenBean.tableFlagSnN + ")");
            } else {
                esc.addText(strTableName);
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n");
            } else {
                esc.addText("\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

            // 号码
            if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {
                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBean.order_mark));
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }

            // Customer name, phone, email, address and remarks print only in follow mode. Each
            // field is skipped when it is null or only blanks.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // 顾客名字
                if (kitchenBean.user_name != null && kitchenBean.user_name.trim().length() > 0) {
                    esc.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(kitchenBean.user_name));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                // 手机号码
                if (kitchenBean.phone != null && kitchenBean.phone.trim().length() > 0) {
                    esc.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(kitchenBean.phone));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                // 邮件
                if (kitchenBean.eamil != null && kitchenBean.eamil.trim().length() > 0) {
                    esc.addText(str_email + CommonUtils.replaceSpecBlankStr(kitchenBean.eamil));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                // 地址
                if (kitchenBean.address != null && kitchenBean.address.trim().length() > 0) {
                    esc.addText(str_addr + CommonUtils.replaceSpecBlankStr(kitchenBean.address));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                if (kitchenBean.json_rmkname_arr != null) {
                    // This overwrites rmkname_arr with the list parsed from the JSON each time the
                    // ticket is built.
                    kitchenBean.rmkname_arr = gson.fromJson(kitchenBean.json_rmkname_arr, new TypeToken<List<RmkBean>>() {
                    }.getType());
                    CommonUtils.addRmkArrToESC(esc, kitchenBean.rmkname_arr, needBlank);
                }
            }

            // A pick-up time that is empty or contains "0000" is not printed.
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0
                    && !kitchenBean.meal_pick_up_time.contains("0000")) {
                // 时间
                esc.addText(str_pick_up_time + CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(kitchenBean.meal_pick_up_time)));
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n\n");
            } else {
                esc.addText("\n\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(" " + MyApplication.getInstance().currentKitchenPos.pos_name);
            if (kitchenBean.indexStr != null) {
                esc.addText("  " + kitchenBean.indexStr + "\n");
            } else {
                esc.addText("\n");
            }
            if (needBlank) {
                esc.addText("\n");
            }
            // 大类
            if (kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) {
                String str11 = PrintUtils.printTwoDataK(context, "", kitchenBean.right_goods_type_name, true);
                esc.addText(str11 + "\n");
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText("\n");

            /**
             * 把商品添加到sb
             */
            appendGoodsWiFi(sb, kitchenBean, esc);

            // The buffer is cleared so that text left by appendGoodsWiFi does not go out again
            // with the divider.
            sb.setLength(0);

            // 分割线
            if (needBlank) {
                sb.append("\n\n");
            } else {
                sb.append("\n");
            }
            sb.append(divider);
            esc.addText(sb.toString());
            sb.setLength(0);

            // 备注打印
            if (kitchenBean.str_goods_tags != null && kitchenBean.str_goods_tags.trim().length() > 0 && !kitchenBean.str_goods_tags.equals(str_remarks + "：")) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(kitchenBean.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】"));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n\n");
            }
            // 总价
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                sb.append(str_total_money + kitchenBean.pos_order_price);
                sb.append("\n");
            }
            if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {
                sb.append(str_cashier + kitchenBean.cashier_username);
                sb.append("\n");
            }
            // pos机
            if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {
                sb.append(str_pos + kitchenBean.pos_name);
                sb.append("\n");
            }
            if (needBlank) {
                sb.append("\n");
            }
            if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                sb.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                sb.append("\n");
            }
            // 打印的日期
            sb.append(str_print_time);
            // The print time includes milliseconds, so two copies or reprints can be told apart.
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            sb.append("\n");
            // 支付的日期
            String localdata = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "yyyy-MM-dd HH:mm:ss:SSS");
            sb.append(str_pay_time + localdata);
            sb.append("\n");
            sb.append(str_network_connection + kitchenBean.printer_con_type);
            sb.append("\n\n");
            esc.addText(sb.toString());

            // 条形码--------
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                esc.addSetBarcodeHeight((byte) 80);

                esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(context));

                esc.addCODE128(esc.genCodeB(kitchenBean.table_flag_sn));

                esc.addText("\n");
            }

            // Justification goes back to left, so the reprint banner and the text after it are not
            // centred by the barcode setting.
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            sb.setLength(0);
            // The reprint banner is added only when is_printed is exactly "1". Print modes and
            // character size are reset right after it, so the footer is not affected.
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {
                sb.append("\n\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                sb.append(strReprint + "\n");
                esc.addText(sb.toString());
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("powered by www.pos-vendor.example\n");
            }

            // The footer shows the place name and the ticket number in triple size.
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // 餐桌名
            if (placeName != null && placeName.trim().length() > 0) {
                esc.addText(PrintUtils.printTwoDataK(context, placeName.trim(), tableSn, 3));
            } else {
                esc.addText(PrintUtils.printTwoDataK(context, tableSn, tableSn, 3));
            }

            esc.addText("\n");
            // 走纸
            esc.addPrintAndFeedLines((byte) 6);
            // 切纸
            esc.addCutPaper();

            // A null or non-numeric copy count falls back to 1. Zero or a negative count sends no
            // copy, but the done message is still sent.
            try {
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }

            // The label is set through runOnUiThread because this method may run off the UI
            // thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_checklist.setText("开始打印:" + kitchenBean.wait_num);
                }
            });
            // The same command object is sent once per copy. It is not rebuilt between copies.
            while (int_kitchen_n_print > 0) {
                myPrinter.print(esc);
                int_kitchen_n_print--;
            }


            // Message 2 carries the bean to the handler only after every copy has been passed to
            // the printer.
            Message msg = Message.obtain();
            msg.obj = kitchenBean;
            msg.what = 2;
            handler.sendMessage(msg);
        } catch (Exception e) {
            // isPrintNow is cleared and saved before the failure is reported, so the bean is not
            // left marked as printing.
            kitchenBean.isPrintNow = false;
            updateKitchenBean(kitchenBean);
            sendFlagPrintFailed(e.getMessage());
            // With debug on, the error text goes to a file named with the current millis, so each
            // failure gets its own file.
            if (isOpenDebug) {
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
            }
        }

    }

    /**
     * Formats a cook time with CommonUtils.getIsTodayTime and then normalises its blanks.
     */
    private String getMealPickupTime(String cook_time_all) {
        String str_meal_pick_Time_N = CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(cook_time_all));
        return str_meal_pick_Time_N;
    }

    /**
     * Same as getMealPickupTime, but formats with getIsTodayTime1.
     */
    private String getMealPickupTime1(String cook_time_all) {
        String str_meal_pick_Time_N = CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime1(cook_time_all));
        return str_meal_pick_Time_N;
    }

}
