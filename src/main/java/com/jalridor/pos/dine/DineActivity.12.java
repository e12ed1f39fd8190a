package com.jalridor.pos.dine;

import android.content.Context;
import android.view.View;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.print.MyPrinter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {

    //string resource
    public String strReprint, strReprint1;
    private String str_order_mark, str_buyer_vip_name;
    private String str_kitchen_menu;

    /**
     * When true, most blocks add one more blank line for a looser slip layout.
     */
    boolean needBlank;
    private Context context;

    /**
     * Copy count as text, parsed into int_kitchen_n_print at each print.
     */
    private String kitchen_n_print;
    /**
     * Counts down to zero while copies are sent.
     */
    private int int_kitchen_n_print;

    //string resource
    private String str_network_connection;
    public String str_cashier, str_pos,
            str_print_time, str_pay_time;
    public String str_customer_phone, str_customer_name, str_remarks, str_email, str_addr, str_pick_up_time;
    private String str_follow;

    public MyPrinter myPrinter;

    @SuppressWarnings("StringBufferMayBeStringBuilder")
    private void printFastfood(final KitchenBeanNew kitchenBean) {

        if (kitchenBean == null) return;

        String dividerStr = PrintUtils.getDividerStr(context) + "\n";
        String dividerStr2 = PrintUtils.getDividerStr2(context) + "\n";
        StringBuffer stringBuffer = new StringBuffer();
        try {
            EscCommand escCommand = new EscCommand();
            escCommand.addInitializePrinter();
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                    EscCommand.HEIGHT_ZOOM.MUL_2);
            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                    EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
            // Printer name, two spaces, then the wait number, e.g. "Grill  12".
            String printer_name_order = kitchenBean.simplePrinter.printer_name + "" +
                    "  " +
                    kitchenBean.wait_num;
            // A non-blank right type name is laid out in two columns beside the header; a blank
            // one leaves the header alone.
            stringBuffer.append((kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) ?
                    PrintUtils.printTwoDataK(context, printer_name_order, kitchenBean.right_goods_type_name, true)
                    : printer_name_order
            );
            escCommand.addText(stringBuffer.toString());
            // Back to normal size and plain font so the goods list is not printed in the bold
            // double-size header style.
            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);


            stringBuffer.setLength(0);
            stringBuffer.append("\n\n" + dividerStr);
            appendGoodsWiFi(stringBuffer, kitchenBean, escCommand);

            // Whatever appendGoodsWiFi leaves in the buffer is cleared here unprinted, so the
            // goods lines must reach escCommand inside that call.
            stringBuffer.setLength(0);
            if (needBlank) {
                stringBuffer.append("\n\n");
            } else {
                stringBuffer.append("\n");
            }
            stringBuffer.append(dividerStr2);
            escCommand.addText(stringBuffer.toString());

            // The order mark goes straight to escCommand at double size, while its trailing blank
            // lines are queued in the buffer so they print before the cashier line.
            stringBuffer.setLength(0);
            if (kitchenBean.order_mark != null
                    && kitchenBean.order_mark.trim().length() > 0) {
                escCommand.addText("\n");
                escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                escCommand.addText(str_order_mark
                        + CommonUtils
                        .replaceSpecBlankStr(kitchenBean.order_mark));
                escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
                if (needBlank) {
                    stringBuffer.append("\n\n\n");
                } else {
                    stringBuffer.append("\n\n");
                }
            }

            if (kitchenBean.cashier_username != null
                    && kitchenBean.cashier_username.trim().length() > 0) {
                stringBuffer.append(str_cashier + kitchenBean.cashier_username);
                stringBuffer.append("\n");
            }

            if (kitchenBean.pos_name != null
                    && kitchenBean.pos_name.trim().length() > 0) {
                stringBuffer.append(str_pos + kitchenBean.pos_name);
                stringBuffer.append("\n");
            }

            // Without a VIP name a single newline still separates the staff lines from the print
            // time.
            if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                stringBuffer.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                stringBuffer.append("\n\n");
            } else {
                stringBuffer.append("\n");
            }

            stringBuffer.append(str_print_time + "：");
            // A new formatter per call in the default zone, with milliseconds after a colon.
            stringBuffer.append(new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            stringBuffer.append("\n");
            String pay_success_date = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "yyyy-MM-dd HH:mm:ss:SSS");
            stringBuffer.append(str_pay_time + pay_success_date);
            stringBuffer.append("\n");
            stringBuffer.append(str_network_connection
                    + kitchenBean.printer_con_type);
            stringBuffer.append("\n\n");
            escCommand.addText(stringBuffer.toString());
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);
            int pager_size = 80;
            // 80 fits a signed byte; values above 127 would wrap negative.
            escCommand.addSetBarcodeHeight((byte) pager_size);
            // Cast to int and then to byte, so only the low eight bits of the width reach the
            // printer.
            escCommand.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));
            // The barcode holds the shortened order sn, code set B, while the full sn is printed
            // as text right under it.
            escCommand.addCODE128(escCommand
                    .genCodeB(PrintUtils.getShortOrderSN(kitchenBean.parent_order_sn)));
            escCommand.addText(kitchenBean.parent_order_sn + "\n");
            // Back to left so the reprint banner and feed do not inherit the centred barcode
            // alignment.
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            stringBuffer.setLength(0);
            // Only the exact string "1" marks a reprint, which adds a bold double-size banner; the
            // null check comes first because equals is called on the field.
            if (kitchenBean.is_printed != null
                    && kitchenBean.is_printed.equals("1")) {
                stringBuffer.append("\n\n");
                escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

                escCommand.addText(stringBuffer.append(strReprint + "\n")
                        .toString());
            }

            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);
            // Six fed lines push the last printed line past the cutter before the cut.
            escCommand.addPrintAndFeedLines((byte) 6);
            escCommand.addCutPaper();

            // Parsed on every print. Null or non-numeric text gives one copy, while zero or a
            // negative count prints nothing yet still reaches sendFlagPrinted.
            try {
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

            // The same command buffer is sent each time, so every copy is identical; the count is
            // a field shared with printTakeout.
            while (int_kitchen_n_print > 0) {
                myPrinter.print(escCommand);
                int_kitchen_n_print--;
            }
            // Reached only after every copy was handed to the printer; any exception above,
            // including a null simplePrinter, goes to sendFlagPrintFailed instead, with a message
            // that may be null.
            sendFlagPrinted(kitchenBean);
        } catch (Exception Ex) {
            sendFlagPrintFailed(Ex.getMessage(), kitchenBean);
        }

    }

    @SuppressWarnings("StringBufferMayBeStringBuilder")
    private void printTakeout(final KitchenBeanNew kitchenBean) {

        if (kitchenBean == null) return;
        PrintUtils.getDividerStr(context);
        String dividerStr2 = PrintUtils.getDividerStr2(context) + "\n";
        // the last four characters of the table flag sn serve as the meal number
        String table_flag_sn;
        // A null or under-four-character sn throws here and falls back to short_table_flag_sn;
        // "T20001234" yields "1234", and a four-character sn is kept whole.
        try {
            table_flag_sn = kitchenBean.table_flag_sn
                    .substring(kitchenBean.table_flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            table_flag_sn = kitchenBean.short_table_flag_sn;
        }

        StringBuffer stringBuffer = new StringBuffer();
        try {

            EscCommand escCommand = new EscCommand();
            escCommand.addInitializePrinter();
            escCommand.addText("\n");
            // the location text between " - " and the full-width opening parenthesis
            String location = "";
            // Takes the text between " - " and the full-width "（": "Hall - A3（window）" gives start
            // 4+3=7, stop 9, so "A3". A missing "（", a null location or a stop before the start
            // throws here and leaves location empty. A missing " - " gives start -1+3=2.
            try {
                int indexStart = kitchenBean.location.indexOf(" - ") + 3;
                int indexStop = kitchenBean.location.indexOf("（");
                location = kitchenBean.location.substring(
                        indexStart, indexStop
                );
            } catch (Exception e) {
            }

            // This field change persists after the call, as nothing here restores str_kitchen_menu
            // for a later non-follow slip. A null type throws and is reported as a print failure.
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                str_kitchen_menu = str_follow;
            }

            String str_take_away = context
                    .getString(R.string.str_meal_number1, table_flag_sn);
            // Five-times size for the follow label and table name. The size drops to triple for
            // the meal number.
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_5, EscCommand.HEIGHT_ZOOM.MUL_5);
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                escCommand.addText(str_follow + "\n");
            }
            escCommand.addText(kitchenBean.table_name + "\n");
            {
                if (needBlank) {
                    escCommand.addText("\n");
                }
            }

            //table flag sn
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3,
                    EscCommand.HEIGHT_ZOOM.MUL_3);
            // The reprint1 suffix is added only for split prints whose cart status is 1.
            if (kitchenBean.split_print) {
                if (kitchenBean.cartstatus_id == 1) {

                    escCommand.addText(str_take_away + "("
                            + strReprint1 + ")");

                } else {
                    escCommand.addText(str_take_away);
                }
            } else {
                escCommand.addText(str_take_away);
            }
            //table flag sn
            if (needBlank) {
                escCommand.addText("\n\n");
            } else {
                escCommand.addText("\n\n");
            }
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                    EscCommand.HEIGHT_ZOOM.MUL_2);

            //order mark
            if (kitchenBean.order_mark != null
                    && kitchenBean.order_mark.trim().length() > 0) {
                escCommand.addText(str_order_mark + ":"
                        + CommonUtils.replaceSpecBlankStr(kitchenBean.order_mark));
                if (needBlank) {
                    escCommand.addText("\n\n");
                } else {
                    escCommand.addText("\n");
                }
            }
            //order mark

            if (kitchenBean.simplePrinter.type.equals("follow")) {
                if (kitchenBean.user_name != null
                        && kitchenBean.user_name.trim().length() > 0) {
                    escCommand.addText(str_customer_name + ":"
                            + CommonUtils.replaceSpecBlankStr(kitchenBean.user_name));

                    if (needBlank) {
                        escCommand.addText("\n\n");
                    } else {
                        escCommand.addText("\n");
                    }
                }
                if (kitchenBean.phone != null
                        && kitchenBean.phone.trim().length() > 0) {
                    escCommand.addText(str_customer_phone + ":"
                            + CommonUtils.replaceSpecBlankStr(kitchenBean.phone));

                    if (needBlank) {
                        escCommand.addText("\n\n");
                    } else {
                        escCommand.addText("\n");
                    }
                }

                if (kitchenBean.eamil != null
                        && kitchenBean.eamil.trim().length() > 0) {
                    escCommand.addText(str_email + ":" + CommonUtils.replaceSpecBlankStr(kitchenBean.eamil));
                    if (needBlank) {
                        escCommand.addText("\n\n");
                    } else {
                        escCommand.addText("\n");
                    }
                }

                if (kitchenBean.address != null
                        && kitchenBean.address.trim().length() > 0) {
                    escCommand.addText(str_addr + ":"
                            + CommonUtils.replaceSpecBlankStr(kitchenBean.address));
                    if (needBlank) {
                        escCommand.addText("\n\n");
                    } else {
                        escCommand.addText("\n");
                    }

                }
                CommonUtils.addRmkArrToESC(escCommand, kitchenBean.rmkname_arr, needBlank);
            }

            // Any value containing "0000", wherever it occurs, is left off the slip. No newline
            // follows this line; the blank lines below end it.
            if (kitchenBean.meal_pick_up_time != null
                    && kitchenBean.meal_pick_up_time.trim().length() > 0
                    && !kitchenBean.meal_pick_up_time.contains("0000")) {

                escCommand.addText(str_pick_up_time + ":" + CommonUtils.replaceSpecBlankStr(
                        CommonUtils.getIsTodayTime(kitchenBean.meal_pick_up_time)));
            }

            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);


            {
                if (needBlank) {
                    escCommand.addText("\n\n\n");
                } else {
                    escCommand.addText("\n\n");
                }
            }
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);
            escCommand.addText(" " + kitchenBean.simplePrinter.printer_name);
            if (kitchenBean.indexStr != null) {
                escCommand.addText("  " + kitchenBean.indexStr + "\n");
            } else {
                escCommand.addText("\n");
            }

            if (needBlank) {
                escCommand.addText("\n");
            }

            if (kitchenBean.right_goods_type_name != null
                    && kitchenBean.right_goods_type_name.trim().length() > 0) {
                // Empty left column, so the type name sits alone in the right column.
                escCommand.addText(PrintUtils.printTwoDataK(context, "", kitchenBean.right_goods_type_name, true)
                        + "\n");
            }
            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);

            escCommand.addText("\n");
            appendGoodsWiFi(stringBuffer, kitchenBean, escCommand);

            stringBuffer.setLength(0);
            if (needBlank) {
                stringBuffer.append("\n\n");
            } else {
                stringBuffer.append("\n");
            }
            stringBuffer.append(dividerStr2);
            escCommand.addText(stringBuffer.toString());

            stringBuffer.setLength(0);
            {
                // Skips tags that are only the bare remarks label. "<remarks>：no ice" prints at
                // double size as "【<remarks>】no ice".
                if (kitchenBean.str_goods_tags != null
                        && kitchenBean.str_goods_tags.trim().length() > 0
                        && !kitchenBean.str_goods_tags.equals(str_remarks + "：")) {
                    escCommand.addText("\n");
                    escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                            EscCommand.HEIGHT_ZOOM.MUL_2);

                    escCommand.addText(kitchenBean.str_goods_tags.replace(str_remarks + "：",
                            "【" + str_remarks + "】"));
                    escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                            EscCommand.HEIGHT_ZOOM.MUL_1);
                    escCommand.addText("\n\n");

                }

                if (kitchenBean.cashier_username != null
                        && kitchenBean.cashier_username.trim().length() > 0) {
                    stringBuffer.append(str_cashier + kitchenBean.cashier_username);
                    stringBuffer.append("\n");
                }

                if (kitchenBean.pos_name != null
                        && kitchenBean.pos_name.trim().length() > 0) {
                    stringBuffer.append(str_pos + kitchenBean.pos_name);
                    stringBuffer.append("\n");
                }
            }
            // Extra gap before the VIP and time lines only in the spaced layout.
            stringBuffer.append((needBlank) ? "\n" : "");
            if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                stringBuffer.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                stringBuffer.append("\n");
            }

            stringBuffer.append(str_print_time + "：");
            stringBuffer.append(new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            stringBuffer.append("\n");
            String pay_success_date = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "yyyy-MM-dd HH:mm:ss:SSS");
            stringBuffer.append(str_pay_time + pay_success_date);
            stringBuffer.append("\n");
            stringBuffer.append(str_network_connection
                    + kitchenBean.printer_con_type);
            stringBuffer.append("\n\n");
            escCommand.addText(stringBuffer.toString());

            // Only follow slips get a barcode here. It encodes the full table_flag_sn with
            // readable text below, unlike the short order sn used in the fast-food slip.
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                escCommand.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                int pager_size = 80;
                escCommand.addSetBarcodeHeight((byte) pager_size);
                escCommand.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));
                escCommand.addCODE128(escCommand
                        .genCodeB(kitchenBean.table_flag_sn));
                escCommand.addText("\n");
            }


            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            stringBuffer.setLength(0);
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {
                stringBuffer.append("\n\n");
                escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

                escCommand.addText(stringBuffer.append(strReprint + "\n")
                        .toString());
            }

            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);
            // Justification stays centred from here, so for follow printers the large location
            // line below is centred too, and left-aligned otherwise.
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                escCommand.addText("\npowered by www.pos-vendor.example\n\n");
            }

            escCommand.addText("\n\n");

            // Triple-size closing line: location and meal number in two columns, or the meal
            // number on both sides when there is no location.
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3,
                    EscCommand.HEIGHT_ZOOM.MUL_3);
            String table_name_sn = "";
            if (location != null && location.trim().length() > 0) {
                table_name_sn = PrintUtils
                        .printTwoDataK(context, location.trim(), table_flag_sn, 3);
            } else {
                table_name_sn = PrintUtils
                        .printTwoDataK(context, table_flag_sn, table_flag_sn, 3);
            }

            escCommand.addText(table_name_sn);
            escCommand.addText("\n");
            escCommand.addPrintAndFeedLines((byte) 6);
            escCommand.addCutPaper();

            try {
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

            while (int_kitchen_n_print > 0) {
                myPrinter.print(escCommand);
                int_kitchen_n_print--;
            }
            sendFlagPrinted(kitchenBean);
        } catch (Exception Ex) {
            sendFlagPrintFailed(Ex.getMessage(), kitchenBean);
        }
    }


}
