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
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：厨房管理
 */
public class KitchenManagementActivityNEW extends BaseActivity implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {
    private MyPrinter myPrinter;
    // ---------------------------------------------------------------打印副本
    private int int_kitchen_n_print;// 打印份数
    private String kitchen_n_print;// 打印份数

    public String str_cashier;
    public String str_pos;
    private String str_print_time;
    public String str_pay_time;
    private String str_pick_up_time;
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;
    private Handler handler;
    private String str_takeout;
    private String str_modify;
    private String str_kitchen_menu;
    private String str_customer_name;
    private String str_customer_phone;
    private String str_email;
    private String str_addr;
    private String str_order_mark;
    public String str_buyer_vip_name;
    private String str_network_connection;
    private String str_kitchen_follow;
    private String strReprint;

    /**
     * When true, extra blank lines are inserted between the ticket sections.
     */
    boolean needBlank;//是否要多一行

    /**
     * 准备打外卖小票
     */
    private void printTakeout(final KitchenBeanNew kb) {
        // A null bean is ignored, and nothing is printed or posted.
        if (kb == null) return;
        updateKitchenBean(kb);
        String divider = PrintUtils.getDividerStr(this);
        divider = PrintUtils.getDividerStr2(this) + "\n";
        String strTableNo;
        try {
            // Keep only the last four characters as the ticket number, e.g. "A0012345" gives
            // "2345". A value shorter than four characters or null throws, and the code then falls
            // back to short_table_flag_sn.
            strTableNo = kb.table_flag_sn.substring(kb.table_flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            strTableNo = kb.short_table_flag_sn;
        }

        // 拼接内容--------------------------------------------------------------------------------
        StringBuffer sb = new StringBuffer();
        try {
            EscCommand escCmd = new EscCommand();
            escCmd.addInitializePrinter();

            {
                sb.append("\n");
            }
            escCmd.addText(sb.toString());
            sb.setLength(0);

            {
                // This also changes the str_kitchen_menu field itself, so the follow label stays
                // in place after this call.
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    str_kitchen_menu = str_kitchen_follow;
                }
                String str = getString(R.string.str_meal_number1, strTableNo);
                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_5, EscCommand.HEIGHT_ZOOM.MUL_5);

                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    escCmd.addText(str_kitchen_follow + "\n");
                }

                escCmd.addText(str_takeout + " " + kb.wait_num + "\n");
                if(needBlank) escCmd.addText("\n");

                {
                    escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
                    // A positive tableFlagSnN is printed after the meal number as a modification
                    // count.
                    if (kb.tableFlagSnN > 0) {
                        escCmd.addText(str + "(" + str_modify + kb.tableFlagSnN + ")");
                    } else {
                        escCmd.addText(str);
                    }
                    if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n\n");}
                }

                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                if (kb.order_mark != null && kb.order_mark.trim().length() > 0) {
                    escCmd.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(kb.order_mark));
                    if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                }

                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    if (kb.user_name != null && kb.user_name.trim().length() > 0) {
                        escCmd.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(kb.user_name));
                        if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                    }
                    if (kb.phone != null && kb.phone.trim().length() > 0) {
                        escCmd.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(kb.phone));
                        if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                    }
                    if (kb.eamil != null && kb.eamil.trim().length() > 0) {
                        escCmd.addText(str_email + CommonUtils.replaceSpecBlankStr(kb.eamil));
                        if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                    }
                    if (kb.address != null && kb.address.trim().length() > 0) {
                        escCmd.addText(str_addr + CommonUtils.replaceSpecBlankStr(kb.address));
                        if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                    }
                }
                // A pick-up time is skipped when empty or when it contains "0000" anywhere.
                if (kb.meal_pick_up_time != null && kb.meal_pick_up_time.trim().length() > 0 && !kb.meal_pick_up_time.contains("0000")) {
                    escCmd.addText(str_pick_up_time + CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(kb.meal_pick_up_time)));
                }//pick up time

                // Drop back to normal size before the spacing and the position line.
                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                if(needBlank){escCmd.addText("\n\n\n");}else {escCmd.addText("\n\n");}
                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                escCmd.addText(" " + MyApplication.getInstance().currentKitchenPos.pos_name);
                if (kb.indexStr != null) {
                    escCmd.addText("  " + kb.indexStr + "\n");
                } else {
                    escCmd.addText("\n");
                }
            }
            if(needBlank) escCmd.addText("\n");

            if (kb.right_goods_type_name != null && kb.right_goods_type_name.trim().length() > 0) {
                escCmd.addText(PrintUtils.printTwoDataK(this, "", kb.right_goods_type_name, true) + "\n");
            }
            escCmd.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            // appendGoodsWiFi writes the goods lines. Whatever it leaves in sb is cleared next so
            // it is not printed twice.
            appendGoodsWiFi(sb, kb, escCmd);
            sb.setLength(0);

            {
                if(needBlank)sb.append("\n\n");else sb.append("\n");
                sb.append(divider);
            }

            escCmd.addText(sb.toString());
            sb.setLength(0);

            {
                if (kb.cashier_username != null && kb.cashier_username.trim().length() > 0) {
                    sb.append(str_cashier + kb.cashier_username);
                    sb.append("\n");
                }
                if (kb.pos_name != null && kb.pos_name.trim().length() > 0) {
                    sb.append(str_pos + kb.pos_name);
                    sb.append("\n");
                }
                if(needBlank)sb.append("\n");
                if (kb.buyer_vip_name != null && kb.buyer_vip_name.trim().length() > 0) {
                    sb.append(str_buyer_vip_name + kb.buyer_vip_name);
                    sb.append("\n");
                }

                {
                    sb.append(str_print_time);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");// 设置日期格式
                    sb.append(sdf.format(new Date()));
                }
                sb.append("\n");

                // This local holds the formatted pay date and hides the field of the same name.
                // The next line uses this.str_pay_time for the label, so keep the "this." prefix.
                String str_pay_time = CommonUtils.getPatternTime(kb.pay_success_date, "yyyy-MM-dd HH:mm:ss:SSS");
                sb.append(this.str_pay_time + str_pay_time);//pay_success_date
                sb.append("\n");

                sb.append(str_network_connection + kb.printer_con_type);
                sb.append("\n\n");
            }
            escCmd.addText(sb.toString());

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                escCmd.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                escCmd.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                escCmd.addSetBarcodeHeight((byte) 80);
                escCmd.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(this));
                // The barcode encodes the full table_flag_sn, not the four-character number
                // printed above. It is only added when is_follow is 1.
                escCmd.addCODE128(escCmd.genCodeB(kb.table_flag_sn));
                escCmd.addText("\n");
            }

            escCmd.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);
            /* 重打标记 */
            if (kb.is_printed != null && kb.is_printed.equals("1")) {
                sb.append("\n\n");
                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                escCmd.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                sb.append(strReprint + "\n");
                escCmd.addText(sb.toString());
            }
            // Always reset the print modes and size here so the reprint styling does not carry
            // into the footer.
            escCmd.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                escCmd.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                escCmd.addText("\npowered by www.posvendor.example\n\n");
            }
            escCmd.addText("\n\n");
            escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // The short table number is repeated in large type at the bottom, once at each edge.
            escCmd.addText(PrintUtils.printTwoDataK(this, strTableNo, strTableNo, 3));//增加左右对齐
            escCmd.addText("\n");
            // Feed six lines before cutting so the last printed line is above the cut.
            escCmd.addPrintAndFeedLines((byte) 6);//feed paper , print and feed six line
            escCmd.addCutPaper();

            try {
                // The copy count is re-read from kitchen_n_print on every call. A null or
                // non-numeric value falls back to one copy. Zero or a negative number prints
                // nothing, but the success message is still sent.
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            // 开始打印
            while (int_kitchen_n_print > 0) {
                // The same finished command buffer is sent once per copy, so every copy is
                // identical.
                myPrinter.print(escCmd);
                int_kitchen_n_print--;
            }
            // what = 2 with the bean is posted only after all copies have been handed to the
            // printer. The exception path never posts it.
            Message msg = Message.obtain();
            msg.obj = kb;
            msg.what = 2;
            handler.sendMessage(msg);
        } catch (Exception e) {
            //异常结束
            kb.isPrintNow = false;//是否正在打印
            updateKitchenBean(kb);
            sendFlagPrintFailed(e.getMessage());
            // The error text goes to a timestamped file only when kitchen debug is switched on.
            if (LocalPreference.getInstance(this).getBoolean("kitchen_is_open_debug", false)) {
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
            }
        }
    }
}
