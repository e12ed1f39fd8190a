package com.jalridor.pos.dine.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.custom.dialog.QRDialog1;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CategoryOrderCount;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the dine table screen. It prints table QR slips on either the local PrinterAPI device or
 * an ESC command printer, and reloads table and category counts once a bill is paid.
 */
public class DineFragment extends BasePosFragment implements View.OnClickListener {
    private DineActivity context;
    public CustomerDineBean currentDineBean;
    private SimpleDateFormat sdf;

    private DineRecord printQRDineRecord;
    private String printQRUrl;

    /**
     * Set to the current time on every refresh, and the same value is passed into each table
     * request that refresh starts.
     */
    public long askTime = 0;
    public QRDialog1 qrDialog;

    /**
     * Prints on the local printer. Every step after the setup sits in one try block, so the first
     * failure stops the slip and only logs a stack trace.
     */
    public void printQR_local_1() {
        PrinterAPI mPrinterAPI = context.myNewPrinter.getLocalPrinter();
        mPrinterAPI.setDefaultLineSpace();
        mPrinterAPI.setAlignMode(1);
        mPrinterAPI.setCharSize(1, 1);
        try {
            mPrinterAPI.printString(printQRDineRecord.short_table_flag_sn);//订单序号
            mPrinterAPI.printString("\n\n");
            mPrinterAPI.printString(Html.fromHtml(printQRDineRecord.category_name + " - " + printQRDineRecord.table_name).toString());
            mPrinterAPI.printString("\n\n");
            mPrinterAPI.printString(CommonFileds.currentStore.stores_name);
            mPrinterAPI.printString("\n");
            // This inner try swallows errors in the scan hint text so the QR code below still
            // prints.
            try {
                mPrinterAPI.printFeed();
                mPrinterAPI.printString(context.str_scan_qr_to_order);
                mPrinterAPI.printString("\n\n");
                mPrinterAPI.printString("Please scan to order");
                mPrinterAPI.printString("\n");
            } catch (Exception e) {
            }
            mPrinterAPI.printQRCode(printQRUrl, 10, false);
            mPrinterAPI.printString("\n\n");
            // The QR code has been printed, so switch to left alignment for the charge and header
            // lines that follow.
            mPrinterAPI.setAlignMode(0);
            mPrinterAPI.printString("\n");

            double service_charge;
            // A table_type of 0 selects pos_tangshi_service_charge. Every other value, negative
            // ones included, selects pos_waimai_service_charge.
            if (printQRDineRecord.table_type == 0) {
                service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
            } else {
                service_charge = CommonFileds.currentStore.pos_waimai_service_charge;
            }
            if (service_charge > 0) {
                // The charge is stored as a fraction. The cast truncates, so 0.1 prints 10 and
                // 0.125 prints 12.
                mPrinterAPI.printString(context.getString(R.string.fee_service_charge) + (int) (service_charge * 100) + "% service charge");
                mPrinterAPI.printString("\n\n");
            }
            if (CommonFileds.currentStore.Orderqr_header != null) {
                mPrinterAPI.printString(CommonFileds.currentStore.Orderqr_header);
                mPrinterAPI.printString("\n");
            }
            mPrinterAPI.printFeed();//开始打印
            mPrinterAPI.printAndFeedLine(2);

            mPrinterAPI.cutPaper(66, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the store QR slip with the POS header and footer. The header and footer print only
     * when currentPos is set. Text errors are swallowed, but printQRCode sits outside any try, so
     * its exceptions reach the caller.
     */
    public void printQR_local() {

        PrinterAPI mPrinterAPI = context.myNewPrinter.getLocalPrinter();
        mPrinterAPI.setDefaultLineSpace();
        if (CommonFileds.currentPos != null)
            PrintUtils.printLocalHeaderOrFooter(true, CommonFileds.currentPos, mPrinterAPI, context.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
        mPrinterAPI.setAlignMode(1);
        mPrinterAPI.setCharSize(1, 1);
        try {
            mPrinterAPI.printString(CommonFileds.currentStore.stores_name);
            mPrinterAPI.printString("\n\n");
            mPrinterAPI.setAlignMode(0);
            mPrinterAPI.printString(getQRTitleMsg());
            mPrinterAPI.printString(printQRDineRecord.enterdate);
            mPrinterAPI.printString("\n\n");
            mPrinterAPI.setAlignMode(1);
        } catch (Exception e) {
        }
        mPrinterAPI.printQRCode(printQRUrl, 10, false);
        try {
            mPrinterAPI.printFeed();
            mPrinterAPI.printString(context.str_scan_qr_to_order);

        } catch (Exception e) {

        }
        mPrinterAPI.printFeed();
        if (CommonFileds.currentPos != null)
            PrintUtils.printLocalHeaderOrFooter(false, CommonFileds.currentPos, mPrinterAPI, context.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
        mPrinterAPI.printAndFeedLine(2);
        mPrinterAPI.cutPaper(66, 0);
    }

    /**
     * Builds one ESC command buffer and sends it through MyPrinter. The table name and number are
     * printed both above the QR code and at the bottom of the slip.
     */
    public void printQR_other_1() {


        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);//设置打印字体大小

        // Html.fromHtml turns markup or entities in the names into plain text before it reaches
        // the printer.
        String title=Html.fromHtml(printQRDineRecord.category_name + " - " + printQRDineRecord.table_name).toString();
        esc.addText(PrintUtils.printTwoData(context,title,printQRDineRecord.short_table_flag_sn, true));
        esc.addText("\n\n");
        esc.addText(CommonFileds.currentStore.stores_name);
        esc.addText("\n\n");
        // Reset the print modes and drop back to single size, or the doubled title style would
        // carry over into the body text.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);//设置打印字体大小
        esc.addText(context.str_scan_qr_to_order);
        esc.addText("\n");
        esc.addText("Please scan to order");
        esc.addText("\n");
        // ESC/POS needs the module size to be selected before the data is stored and printed, so
        // these three calls must stay in this order.
        esc.addSelectSizeOfModuleForQRCode((byte) 6);

        esc.addStoreQRCodeData(printQRUrl);
        esc.addPrintQRCode();
        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印居左
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        double service_charge;
        if (printQRDineRecord.table_type == 0) {
            service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
        } else {
            service_charge = CommonFileds.currentStore.pos_waimai_service_charge;
        }
        if (service_charge > 0) {
            esc.addText(context.getString(R.string.fee_service_charge) + (int) (service_charge * 100) + "% service charge");
            esc.addText("\n\n");
        }
        if (CommonFileds.currentStore.Orderqr_header != null) {
            esc.addText(CommonFileds.currentStore.Orderqr_header);
            esc.addText("\n");
        }
        esc.addText("\n" + context.str_print_time + "：" + sdf.format(new Date()) + "\n");
        esc.addPrintAndFeedLines((byte) 1);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);//设置打印字体大小

        String title1=Html.fromHtml(printQRDineRecord.category_name + " - " + printQRDineRecord.table_name).toString();
        esc.addText(PrintUtils.printTwoData(context,title1,printQRDineRecord.short_table_flag_sn, true));

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);//设置打印字体大小
        esc.addText("\n\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();

        MyPrinter.getInstance(context).print(esc);

        // printQrTable has to be set before the message is sent, because the handler reads it when
        // it marks the table as printed.
        printQrTable = printQRDineRecord.tableBean;
        handlerPrint.sendEmptyMessage(1);
    }

    /**
     * Unlike the other ESC variant, this one renders the QR code as a 200x200 bitmap and sends it
     * as a raster image. If encoding fails, the slip still prints without the code.
     */
    public void printQR_other() {

        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();

        if (CommonFileds.currentPos != null)
            PrintUtils.printHeaderOrFooter(true, CommonFileds.currentPos, esc, context.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);//设置打印字体大小
        esc.addText(CommonFileds.currentStore.stores_name);
        esc.addText("\n\n");

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印居左
        esc.addText(getQRTitleMsg());//打印文字
        esc.addText(printQRDineRecord.enterdate);
        esc.addText("\n\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        try {
            Bitmap bitmap = qrDialog.createCode(printQRUrl, BarcodeFormat.QR_CODE, 200, 200);
            if (bitmap != null) {
                if (bitmap != null) {
                    esc.addRastBitImage(bitmap, 300, 0);
                    esc.addText("\n\n");
                }
            }
        } catch (WriterException e1) {
            e1.printStackTrace();
        }

        esc.addText("\n");
        esc.addText(context.str_scan_qr_to_order);
        if (CommonFileds.currentPos != null) {
            esc.addText("\n\n");
            PrintUtils.printHeaderOrFooter(false, CommonFileds.currentPos, esc, context.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
        }
        esc.addPrintAndFeedLines((byte) 5);
        esc.addCutPaper();

        MyPrinter.getInstance(context).print(esc);

    }

    private TableBean printQrTable;

    /**
     * Reuses printQrTable and printQRUrl exactly as they were last set. Neither is assigned here,
     * so both must be filled before this is called.
     */
    public void printTableQr() {// 打印二维码

        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);//设置打印字体大小

        esc.addText(Html.fromHtml(printQrTable.category_name + " - " + printQrTable.table_name).toString());//打印文字
        esc.addText("\n\n");

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);//设置打印字体大小
        esc.addText(context.str_scan_qr_to_order);
        esc.addText("\n");
        esc.addText("Please scan to order");
        esc.addText("\n");
        esc.addSelectSizeOfModuleForQRCode((byte) 6);
        esc.addStoreQRCodeData(printQRUrl);
        esc.addPrintQRCode();
        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印居左

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        double service_charge;
        // The same rule as the record variants: a type of 0 selects the tangshi charge, and any
        // other value selects the waimai charge.
        if (printQrTable.type == 0) {
            service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
        } else {
            service_charge = CommonFileds.currentStore.pos_waimai_service_charge;
        }
        if (service_charge > 0) {
            esc.addText(context.getString(R.string.fee_service_charge) + (int) (service_charge * 100) + "% service charge");
            esc.addText("\n\n");
        }
        if (CommonFileds.currentStore.Orderqr_header != null) {
            esc.addText(CommonFileds.currentStore.Orderqr_header);
            esc.addText("\n");
        }
        esc.addText("\n" + context.str_print_time + "：" + sdf.format(new Date()) + "\n");
        esc.addPrintAndFeedLines((byte) 1);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();

        MyPrinter.getInstance(context).print(esc);

        handlerPrint.sendEmptyMessage(1);

    }

    /**
     * Builds a title such as "Hall - A1（12）\n\n" from category " Hall ", table "A1" and sn 12. The
     * table is dropped if it is blank, and the category alone is skipped if it is blank. A null
     * record gives an empty string.
     */
    private String getQRTitleMsg() {
        StringBuffer buffer = new StringBuffer();
        if (printQRDineRecord != null) {
            if (printQRDineRecord.category_name != null && printQRDineRecord.category_name.trim().length() > 0) {
                buffer.append(printQRDineRecord.category_name.trim());
                if (printQRDineRecord.table_name != null && printQRDineRecord.table_name.trim().length() > 0) {
                    buffer.append(" - ");
                    buffer.append(printQRDineRecord.table_name.trim());
                }
            } else {
                if (printQRDineRecord.table_name != null && printQRDineRecord.table_name.trim().length() > 0) {
                    buffer.append(printQRDineRecord.table_name.trim());

                }
            }
            buffer.append("（" + printQRDineRecord.short_table_flag_sn + "）");
            buffer.append("\n\n");
        }
        return buffer.toString();
    }

    /**
     * This handler ignores msg.what. It only forwards printQrTable to dinningQrActivity when that
     * activity exists.
     */
    private Handler handlerPrint = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dinningQrActivity != null) {
                dinningQrActivity.setTableQrPrinted(printQrTable);
            }
        };
    };

    /**
     * Called after payment. It resets the choose page, clears the member and dine record, starts a
     * fresh table load, and only then drops currentRecord and returns to the previous page.
     */
    public void confirmPayed() {

        {
            currentDineBean.currentRecord.chooseFragment.resetAll();
            setTable(0);
            try {
                if (currentDineBean.currentRecord != null) {
                    currentDineBean.currentRecord.memberBean = null;
                }
                if (currentDineBean.currentDineRecord != null) {
                    currentDineBean.currentDineRecord = null;
                }

                getTablesByCateId(askTime = System.currentTimeMillis(), 0, 0, 0);
                currentDineBean.currentRecord = null;
                context.viewDoSomething(0);
                context.back();


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same as confirmPayed, except that a failing reset is caught so the rest still runs, and no
     * back navigation happens.
     */
    public void confirmPayedFromDineList() {

        {
            try {
                currentDineBean.currentRecord.chooseFragment.resetAll();

            } catch (Exception e) {
                e.printStackTrace();
            }
            setTable(0);
            try {
                if (currentDineBean.currentRecord != null) {
                    currentDineBean.currentRecord.memberBean = null;
                }
                if (currentDineBean.currentDineRecord != null) {
                    currentDineBean.currentDineRecord = null;
                }

            getTablesByCateId(askTime = System.currentTimeMillis(), 0, 0, 0);
            currentDineBean.currentRecord = null;
            context.viewDoSomething(0);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Like confirmPayed, but the table reload is told which table, category and flag to use.
     */
    public void confirmPayed(int tableId, int table_cate_id, final int table_flag) {
        currentDineBean.currentRecord.chooseFragment.resetAll();
        setTable(0);
        try {
            if (currentDineBean.currentRecord != null) {
                currentDineBean.currentRecord.memberBean = null;
            }
            if (currentDineBean.currentDineRecord != null) {
                currentDineBean.currentDineRecord = null;
            }
            getTablesByCateId(askTime = System.currentTimeMillis(), tableId, table_cate_id, table_flag);
            currentDineBean.currentRecord = null;
            context.viewDoSomething(0);
            context.back();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * msgWhat 1 reloads the flags of the open table, and only when both a table and a dine record
     * exist. msgWhat 10 is the auto refresh. Any other value forces a full table and count reload.
     */
    public void reGetTableFlagList(int msgWhat) {
        askTime = System.currentTimeMillis();

        if (msgWhat == 1) {

            if (currentDineBean != null && currentDineBean.tableBean != null && currentDineBean.currentDineRecord != null) {
                getTableFlagList(askTime, currentDineBean.tableBean, currentDineBean.currentDineRecord.table_flag, false);
            }
        } else if (msgWhat == 10) {
            // auto refresh is skipped while the choose or pay page was the last one shown
            if (currentDineBean == null || currentDineBean.lastFragment == null || !(currentDineBean.lastFragment instanceof DineChooseFragment)) {
                if (currentDineBean == null || currentDineBean.lastFragment == null || !(currentDineBean.lastFragment instanceof DinePayFragment)) {
                    // 0 is passed when no table is selected.
                    int tableId = 0;
                    if (currentDineBean != null && currentDineBean.tableBean != null) {
                        tableId = currentDineBean.tableBean.table_id;
                    }
                    getTablesByCateIdByAutoRefresh(askTime, tableId, 0, 0);
                    getCataOrderCount();
                }
            }



        } else {
            getTablesByCateId(askTime, 0, 0, 0);
            getCataOrderCount();

        }


    }

    /**
     * Keyed by table_cate_id. If the server sends the same id twice, the later entry overwrites
     * the earlier one.
     */
    private HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap_unsettled = new HashMap<>();

    public void getCataOrderCount() {
        CategoryOrderCount.CategoryOrderCountRequest request = new CategoryOrderCount.CategoryOrderCountRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        new Gson().toJson(request);

        context.mAPIService.getCategoryOrderCount(context.sessionId, request).enqueue(new Callback<CategoryOrderCount.CategoryOrderCountResponse>() {

            @Override
            public void onResponse(Call<CategoryOrderCount.CategoryOrderCountResponse> call, Response<CategoryOrderCount.CategoryOrderCountResponse> response) {
                // The map is cleared before the response is checked, so an error status or an
                // empty list leaves it empty. A network failure leaves the old contents in place.
                hashMap_unsettled.clear();
                if (response != null) {
                    CategoryOrderCount.CategoryOrderCountResponse body = response.body();
                    if (body != null) {
                        // Status -5 shows the server message and sends the user to log in again.
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1) {
                            if (body.list != null && body.list.size() > 0) {
                                for (CategoryOrderCount.CateUnsettled cateUnsettled : body.list) {
                                    int table_cate_id = cateUnsettled.table_cate_id;
                                    hashMap_unsettled.put(table_cate_id, cateUnsettled);
                                }
                                // Message 5 is posted 600 ms later, and only when the list is
                                // non-empty, so an empty result clears the map without posting it.
                                handler.sendEmptyMessageDelayed(5, 600);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CategoryOrderCount.CategoryOrderCountResponse> call, Throwable t) {

            }
        });
    }
}
