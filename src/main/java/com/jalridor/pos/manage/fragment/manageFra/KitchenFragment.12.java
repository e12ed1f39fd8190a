package com.jalridor.pos.manage.fragment.manageFra;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fragment that lays out kitchen tickets and sends them either to the built-in printer through
 * PrinterAPI calls or to a connected printer as one EscCommand buffer; it receives the print
 * callbacks itself.
 */
public class KitchenFragment extends BasePosFragment implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {

    public MyNewPrinter myNewPrinter;
    private MyPrinter myPrinter;
    private PrinterAPI mPrinter;

    /**
     * Ends with a separator so debug log file names can be appended directly.
     */
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;

    private Handler handler;
    private ManageActivity context;
    private String kitchen_n_print;                    //打印份数
    private int int_kitchen_n_print;
    private boolean isOpenDebug;                        //是否开启调试
    /**
     * Both are measured in GB2312 bytes, not chars, because a Chinese character fills two printer
     * columns; they are set by setNeedLength.
     */
    private int maxMiddle, maxRight;                     //中间显示数量和单位 最大长度 右显示总价的最大长度
    private TextView tv_checklist;          //显示打印进度

    /**
     * When true, the ESC ticket gets one extra blank line at each break.
     */
    boolean needBlank;            //是否需要多打印空行

    private String str_remarks;             //“备注”字样

    //打印重印的字样
    public String strReprint;

    public String str_order_mark;//订单备注
    public String str_cashier;//收银员
    public String str_pos;//pos机
    public String str_buyer_vip_name;//会员名字
    public String str_print_time;//打印时间
    public String str_pay_time;//支付成功时间
    public String str_network_connection;//连接方式

    boolean isPrintTest;
    boolean isTcpTest;

    /**
     * 判断中间及右侧的最大长度
     *
     * @param kitchenBeanNew
     */
    private void setNeedLength(KitchenBeanNew kitchenBeanNew){
        // Both maxima are reset first, so an empty list leaves them at 0 and no widths carry over
        // from the previous order.
        int length = 0;
        maxRight = 0;
        maxMiddle = 0;
        for (KitchenGoodsNew kitchenGoods : kitchenBeanNew.list) {
            //正常打印的
            String strMid = kitchenGoods.goods_qty + " " + kitchenGoods.sale_unit_name;
            // Example: "2 份" is 1 + 1 + 2 = 4 bytes, so maxMiddle becomes at least 4.
            length = strMid.getBytes(Charset.forName("GB2312")).length;
            if (maxMiddle < length) {
                maxMiddle = length;
            }
            //右边总价的最大字节数
            String strRightTotalPrice=CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember,kitchenGoods.base_price,kitchenGoods.rent_price,kitchenGoods.cuxiao_price))*kitchenGoods.goods_qty);
            length = strRightTotalPrice.getBytes(Charset.forName("GB2312")).length;
            if (maxRight < length) {
                maxRight = length;
            }
            if(kitchenGoods.son_list!=null){
                for (InnerKitchenGoodsNew son_goods : kitchenGoods.son_list) {
                    //子商品的中间最大字节数
                    String strSonMiddle=CommonUtils.getWeightFormat1(son_goods.goods_qty)+" "+son_goods.sale_unit_name;
                    length = strSonMiddle.getBytes(Charset.forName("GB2312")).length;
                    if (maxMiddle < length) {
                        maxMiddle = length;
                    }

                    //子商品的右边总价的最大字节数
                    String strSonRightTotalPrice=CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember,son_goods.shop_price,son_goods.rent_price,0.0))*son_goods.goods_qty*kitchenGoods.goods_qty);
                    length = strSonRightTotalPrice.getBytes(Charset.forName("GB2312")).length;
                    if (maxRight < length) {
                        maxRight = length;
                    }
                }
            }
        }
    }

    /**
     * 拼接商品数据
     *
     * @param sb
     * @param kitchenBeanNew
     * @param esc
     */
    private void getGoodsStr(StringBuffer sb,KitchenBeanNew kitchenBeanNew,EscCommand esc) {
        String str1;
        // Clears the caller's buffer, so anything appended before this call is lost.
        sb.setLength(0);
        PrintUtils.getDividerStr(context);
        esc.addText(PrintUtils.getDividerStr2(context));
        for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
            // Every line passes the same maxMiddle and maxRight, so setNeedLength must run on this
            // bean first.
            str1 = PrintUtils.printThreeData2(context, "□ " + kitchenGoodsNew.goods_name, kitchenGoodsNew.goods_qty + " " + kitchenGoodsNew.sale_unit_name, CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember,kitchenGoodsNew.base_price,kitchenGoodsNew.rent_price, kitchenGoodsNew.cuxiao_price)*kitchenGoodsNew.goods_qty)) + "", maxMiddle, maxRight, false);
            sb.append(str1 + "\n");
            if(kitchenGoodsNew.str_specification!=null&&kitchenGoodsNew.str_specification.trim().length()>0)
                sb.append(kitchenGoodsNew.str_specification.trim()+"\n");

            // The weight line prints only when both weight and price are positive.
            if(kitchenGoodsNew.weightqty>0&&kitchenGoodsNew.weightprc>0)
                sb.append(kitchenGoodsNew.weightqty+" x "+kitchenGoodsNew.weightprc+context.str_rmb_flag.trim()+" = "+CommonUtils.doubleToString(kitchenGoodsNew.weightqty*kitchenGoodsNew.weightprc)+"\n");

            if(kitchenGoodsNew.son_list!=null){
                for (InnerKitchenGoodsNew son_goods : kitchenGoodsNew.son_list) {
                    str1 = PrintUtils.printThreeData2(context, "□ * " + son_goods.goods_name, CommonUtils.getWeightFormat1(son_goods.goods_qty*kitchenGoodsNew.goods_qty) + " " + kitchenGoodsNew.sale_unit_name, CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember,son_goods.shop_price,son_goods.rent_price,0.0)*son_goods.goods_qty*kitchenGoodsNew.goods_qty)) + "", maxMiddle, maxRight, false);
                    sb.append(str1 + "\n");
                    if(son_goods.str_specification!=null&&son_goods.str_specification.trim().length()>0)
                        sb.append(son_goods.str_specification.trim()+"\n");
                }
            }

            if(kitchenGoodsNew.str_goods_tags!=null&&kitchenGoodsNew.str_goods_tags.trim().length()>0){
                // Turns the "备注：" prefix in the tags into "【备注】" so the remark stands out.
                sb.append(kitchenGoodsNew.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】"));
                sb.append("\n");
            }

            int size2=kitchenBeanNew.list.size();
        }

        sb.append("\n");
        // The newline added just above is cut off again, then one is added back only if missing,
        // so the text always ends in exactly one newline. An empty list gives just "\n".
        String str = sb.substring(0,sb.lastIndexOf("\n"));
        if (!str.endsWith("\n"))
            str += "\n";

        esc.addText(str);
    }

    /**
     * 打印测试
     *
     * @param stringBuffer
     */
    private void printTestlocal(String stringBuffer) {
        StringBuffer sb = new StringBuffer();
        mPrinter = myNewPrinter.getLocalPrinter();
        try {
            // Each setting is sent before the text, so the test page never inherits the last
            // ticket's size or alignment.
            mPrinter.setDefaultLineSpace();
            mPrinter.setCharSize(0, 0);
            mPrinter.setAlignMode(0);
            sb.append(stringBuffer);
            mPrinter.printString(sb.toString());
            sb.setLength(0);
            sb.append("\n\n");
            mPrinter.printString(sb.toString());
            mPrinter.printAndFeedLine(2);
            mPrinter.cutPaper(66, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so a failed test does not block the next one.
            isTcpTest = false;
        }
    }

    private void printTest(String stringBuffer) {
        try {
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(stringBuffer);
            esc.addText("\n\n");
            esc.addPrintAndFeedLines((byte) 6);
            esc.addCutPaper();
            myPrinter.print(esc);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both test flags are cleared even when printing throws.
            isPrintTest = false;
            isTcpTest = false;
        }
    }


    /**
     * 本地打印 原装
     *
     * @param kitchenBean
     */
    private void printlocal(KitchenBeanNew kitchenBean) {
        if (kitchenBean == null)
            return;

        String str0 = PrintUtils.getDividerStr(context) + "\n";
        String str0_1 = PrintUtils.getDividerStr2(context) + "\n";

        StringBuffer sb = new StringBuffer();

        mPrinter = myNewPrinter.getLocalPrinter();

        try {
            // A null or non-numeric copy count throws here and falls back to one copy.
            int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            int_kitchen_n_print = 1;
        }

        // The count drops only after a copy finishes, so an exception repeats the same copy on the
        // next pass.
        while (int_kitchen_n_print > 0) {
            try {
                mPrinter.setDefaultLineSpace();
                //打印厨房名 居中
                mPrinter.setAlignMode(1);

                // Title is the kitchen station name and the waiting number, with the goods type
                // name on the right when one is set.
                String str = MyApplication.getInstance().currentKitchenPos.pos_name + "  " + kitchenBean.wait_num;
                if (kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) {
                    str = PrintUtils.printTwoDataK(context, str, kitchenBean.right_goods_type_name, true);
                }

                sb.append(str);

                // The title prints at enlarged size; size and alignment are restored right after
                // so the body prints small and left-aligned.
                mPrinter.setCharSize(1, 1);
                mPrinter.printString(sb.toString());
                mPrinter.setAlignMode(0);
                sb.setLength(0);

                mPrinter.setCharSize(0, 0);

                sb.append("\n\n" + str0);

                // The goods go through appendGoodsLocal, which gets the printer along with the
                // buffer.
                appendGoodsLocal(sb, kitchenBean.list, mPrinter);

                mPrinter.printString(sb.toString());
                sb.setLength(0);

                sb.append("\n\n\n");

                if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {
                    sb.append(str_order_mark + kitchenBean.order_mark);
                    sb.append("\n\n");
                }

                sb.append(str0_1);

                //收银员
                if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {
                    sb.append(str_cashier + kitchenBean.cashier_username);
                    sb.append("\n");
                }
                //pos机
                if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {
                    sb.append(str_pos + kitchenBean.pos_name);
                    sb.append("\n");
                }
                //会员信息
                if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                    // A VIP name is followed by a blank line; without one a single newline keeps
                    // the gap before the times.
                    sb.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                    sb.append("\n\n");
                } else
                    sb.append("\n");

                //打印时间
                sb.append(str_print_time);
                // Print time carries milliseconds so copies and reprints can be told apart.
                sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
                sb.append("\n");
                //支付成功时间
                sb.append(str_pay_time);
                String pay_time= CommonUtils.getPatternTime(kitchenBean.pay_success_date,"yyyy-MM-dd HH:mm:ss:SSS");
                sb.append(pay_time);
                sb.append("\n");

                //连接方式
                sb.append(str_network_connection + kitchenBean.printer_con_type + "\n");
                sb.append("\n\n");

                mPrinter.printString(sb.toString());
                sb.setLength(0);

                //订单号条形码 居中
                mPrinter.setAlignMode(1);

                mPrinter.setCharSize(0, 0);
                mPrinter.setBarCodeHeight(80);
                mPrinter.setBarCodeWidth(2);
                // The barcode and the text under it both use the short order number on this path.
                sb.append(PrintUtils.getShortOrderSN(kitchenBean.parent_order_sn));
                mPrinter.printCode128(sb.toString());
                mPrinter.printString((sb.toString() + "\n"));
                sb.setLength(0);

                mPrinter.setAlignMode(0);

                // Reprint marker here depends on print_count; the ESC path uses is_printed
                // instead.
                if (kitchenBean.print_count > 0) {
                    mPrinter.printString("\n\n");
                    mPrinter.setCharSize(1, 1);
                    mPrinter.printString((this.strReprint + "\n"));
                }

                mPrinter.setCharSize(0, 0);
                mPrinter.printAndFeedLine(2);

                mPrinter.cutPaper(66, 0);

                // One done message per copy on this path; the ESC path sends one for all copies.
                Message message = Message.obtain();
                message.obj = kitchenBean;
                message.what = 2;
                handler.sendMessage(message);

                int_kitchen_n_print--;
            } catch (Exception e) {
                sendFlagPrintFailed(e.getMessage());
                if (isOpenDebug)
                    FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
            }
        }
    }

    /**
     * 快餐打印
     *
     * @param kitchenBean
     */
    private void printFastfood(final KitchenBeanNew kitchenBean) {
        if (kitchenBean == null)
            return;

        // The bean's state is stored before the job starts; the failure branch stores it again
        // with isPrintNow cleared.
        updateKitchenBean(kitchenBean);

        String str0 = PrintUtils.getDividerStr(context) + "\n";
        String str0_1 = PrintUtils.getDividerStr2(context) + "\n";

        StringBuffer sb = new StringBuffer();

        try {
            EscCommand esc = new EscCommand();
            //初始化
            esc.addInitializePrinter();

            // Enlarged title modes are switched on here and all switched off before the body text.
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

            String str = MyApplication.getInstance().currentKitchenPos.pos_name + "  " + kitchenBean.wait_num;
            if (kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) {
                str = PrintUtils.printTwoDataK(context, str, kitchenBean.right_goods_type_name, true);
            }

            sb.append(str);

            esc.addText(sb.toString());


            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            sb.setLength(0);

            sb.append("\n\n" + str0);

            // Holds the order remark line when the bean has one.
            String str1;

            //拼接商品数据
            appendGoodsWiFi(sb, kitchenBean, esc);

            // The goods text has already been added to esc, so the buffer is reused from empty.
            sb.setLength(0);

            if (needBlank) {
                sb.append("\n\n");
            } else {
                sb.append("\n");
            }

            sb.append(str0_1);

            esc.addText(sb.toString());
            sb.setLength(0);

            // The order remark prints at enlarged size and then the normal modes are restored, so
            // the cashier lines stay small.
            if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

                str1 = str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBean.order_mark);

                esc.addText(str1);

                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

                if (needBlank) {
                    sb.append("\n\n\n");
                } else {
                    sb.append("\n\n");
                }

            }

            //收银员
            if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {
                sb.append(str_cashier + kitchenBean.cashier_username);
                sb.append("\n");
            }
            //pos机
            if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {
                sb.append(str_pos + kitchenBean.pos_name);
                sb.append("\n");
            }
            //会员信息
            if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                sb.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                sb.append("\n\n");
            } else
                sb.append("\n");
            //打印时间
            sb.append(str_print_time);
            // Same millisecond format as the built-in printer path.
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            sb.append("\n");
            //支付成功时间
            sb.append(str_pay_time);
            String pay_time=CommonUtils.getPatternTime(kitchenBean.pay_success_date,"yyyy-MM-dd HH:mm:ss:SSS");
            sb.append(pay_time);
            sb.append("\n");
            //连接方式
            sb.append(str_network_connection + kitchenBean.printer_con_type);
            sb.append("\n\n");

            esc.addText(sb.toString());

            //订单号条形码 居中
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            //恢复初始字体设置
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            // 设置条码高度为80点
            esc.addSetBarcodeHeight((byte) 80);
            // 设置条码单元宽度
            esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));
            // 打印Code128码
            esc.addCODE128(esc.genCodeB(PrintUtils.getShortOrderSN(kitchenBean.parent_order_sn)));

            // Under the barcode the full parent order number is printed, while the barcode itself
            // holds the short form.
            esc.addText(kitchenBean.parent_order_sn + "\n");

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            sb.setLength(0);
            // Null-checked first so a missing flag counts as not yet printed.
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {
                sb.append("\n\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                esc.addText((sb.append(this.strReprint + "\n").toString()));
            }

            //恢复初始字体设置
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            esc.addPrintAndFeedLines((byte) 6);

            esc.addCutPaper();

            try {
                // The command is built once and sent as many times as the parsed copy count; a
                // null or bad value means one copy.
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }

            // The progress text view is updated on the UI thread, so the setText call is posted
            // there.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_checklist.setText("开始打印:"+kitchenBean.wait_num);
                }
            });

            // The same esc buffer is sent on each pass, so every copy is identical.
            while (int_kitchen_n_print > 0) {
                myPrinter.print(esc);
                int_kitchen_n_print -= 1;
            }

            Message message=Message.obtain();
            message.obj=kitchenBean;
            message.what=2;
            handler.sendMessage(message);
        } catch (Exception e) {
            // Cleared and stored again so a failed job does not leave the bean marked as printing.
            kitchenBean.isPrintNow=false;
            updateKitchenBean(kitchenBean);
            sendFlagPrintFailed(e.getMessage());
            if(isOpenDebug)
                FileUtils.writeTxtToFile(e.getMessage(),FILEPATH,"printer-" + System.currentTimeMillis() + ".txt");
        }
    }

}
