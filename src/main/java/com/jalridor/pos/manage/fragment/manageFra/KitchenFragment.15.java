package com.jalridor.pos.manage.fragment.manageFra;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.dinebean.WaitCallTableBean;
import com.jalridor.pos.kitchenmanagement.KitchenDelayPrintAdapter;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.SetWaitCallActivity;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenDelayPrintGroup;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.dialog.KitchenDelayPrintDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.print.PrinterNowInfo;
import com.jalridor.pos.settings.SettingsActivity;
import com.szsicod.print.escpos.PrinterAPI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Kitchen printing screen. It decides whether an order is printed, splits orders into one ticket
 * per goods line, blocks repeated auto prints, and handles delayed-print orders and printer status
 * callbacks.
 */
public class KitchenFragment extends BasePosFragment implements  MyNewPrinter.PrintListener ,MyPrinter.RelatePrintInterface,View.OnClickListener {

    private ManageActivity manageActivity;
    private Switch switch_split_print;
    private Switch switch_auto_print;

    public MyNewPrinter myNewPrinter;

    public boolean isReprint;
    //是否是离线状态进行重连打印
    private boolean backlog;

    public KitchenBeanNew printOrderBean;
    private PromptDialog promptDialog;
    private ManageActivity context;

    private String newPrintMsg;

    private String oldPrintMsg;
    private String order_printer_id;
    ExecutorService cachedThreadPool;
    private Gson gson;
    private boolean needCountDownTimerStart;

    private String front_printpaper;
    boolean needBlank;
    boolean lowCost;
    private MyPrinter myPrinter;
    private SessionManager sessionManager;

    boolean isTcpTest;
    private PrinterAPI mPrinter;

    private DataBaseHelper dataBaseHelper;
  
    private KitchenDelayPrintDialog delayPrintDialog;
    public HashMap<String, KitchenBeanNew> hmDelayPrint;
    public HashMap<String, KitchenDelayPrintGroup> hmDelayPrintGroup;
    public HashMap<String, String> hmDelayPrintKitchenBeansForGroup;//没展示的加入进来的商品 transfer_kitchen_order,parent_order_sn
    private Dao<WaitCallTableBean, Integer> waitCallTableDao;

    private String testStr;
    boolean isPrintTest;


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_help:
                context.helpDialog.showDialog(CommonFileds.URL_ORDER_ONLINE);
                break;
            case R.id.tv_export:
                exprotKitchenTables();
                break;
            case R.id.tv_printer_con_type:
            case R.id.tv_setting:
                startActivity(new Intent(context,SettingsActivity.class));
                break;
            // Local state is reset before data is requested again.
            case R.id.tv_reset:
                resetAll();
                askData(true);
                break;
            case R.id.tv_restartapp:
                // The repair flag is stored before kitchen records are deleted and the user is
                // logged out. It is set even when manageActivity is null.
                LocalPreference.getInstance(context).putBoolean("flag_is_one_click_repair",true);
                if(CommonFileds.manageActivity != null){
                    CommonFileds.manageActivity.deleteKitchenRecoredsForRepair(this);
                    CommonFileds.manageActivity.logOut();
                }break;
            case R.id.tv_search:
                refreshKitchenListNewForSearch();
                break;
            case R.id.tv_set_waitcall:
                Intent intent = new Intent(context,SetWaitCallActivity.class);
                context.startActivity(intent);
                break;
            case R.id.tv_test_print:
                // The test print needs a current kitchen pos. Its text is the current time
                // followed by the pos name.
                if(MyApplication.getInstance().currentKitchenPos!=null) {
                    addPrinterTest(CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss") + "\n" + MyApplication.getInstance().currentKitchenPos.pos_name);
                }
                break;
        }

    }


    @Override
    public void toPrint(final boolean isLocalPrinter, final KitchenBeanNew printOrderBean) {

        // Both preferences are read on every print, so setting changes apply to the next ticket.
        needBlank = LocalPreference.getInstance(context).getBoolean("kitchen_space",false);
        lowCost = LocalPreference.getInstance(context).getBoolean("kitchen_lowcost",true);

        // Test modes take priority over order printing. While either flag is set, the order bean
        // is ignored.
        if(isTcpTest){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    printTestNow(isLocalPrinter);
                }
            };
            cachedThreadPool.execute(runnable);
        }else if(isPrintTest){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The test text must be non-empty. It is cleared after the test, so a repeated
                    // call prints nothing.
                    if(testStr != null && testStr.length() > 0){
                        printPrinterTestNow(isLocalPrinter);
                    }
                }
            };
            cachedThreadPool.execute(runnable);
        }else if(printOrderBean == null){
            return;
        }else{
            // A fastfood order with no kitchen_id and no wait number (null or "0") first fetches
            // its wait number instead of printing now.
            if(printOrderBean.diningType.equals("fastfood") && (printOrderBean.kitchen_id == null && (printOrderBean.wait_num == null || printOrderBean.wait_num.trim().equals("0"))))
            {
                getWaitnumByStoreorderid(printOrderBean,isLocalPrinter);
            }else {
                // With no printer, a Wi-Fi error or an error status, the job is dropped without
                // being queued.
                int statusCode = PrinterNowInfo.getInstance(context).statusCode;
                if (statusCode == PrinterNowInfo.PRINTER_CODE.NO_PRINTER.getValue()) {
                    return;
                } else if (statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_WIFI.getValue()) {
                    return;
                } else if (statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_STATUS.getValue()) {
                    return;
                } else {
                    // With auto-print on, an order already marked printed ("1") is skipped unless
                    // this is a reprint.
                    if (!isReprint && switch_auto_print.isChecked() && printOrderBean.is_printed.equals("1")) {
                        return;
                    } else if (isReprint || (!isReprint && !switch_auto_print.isChecked()) || (!isReprint && switch_auto_print.isChecked() && !printOrderBean.is_printed.equals("1"))) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // This runs before serialization, so anything it sets on the bean
                                // is also carried into every clone.
                                setNeedLength(printOrderBean);
                                // Splitting happens only with more than one goods line, the split
                                // switch on, and page_num null or 0. Each line becomes its own
                                // ticket. Three lines give tickets "1/3", "2/3" and "3/3".
                                if (printOrderBean != null && printOrderBean.list != null && printOrderBean.list.size() > 1 && switch_split_print.isChecked()
                                        && (printOrderBean.page_num == null || printOrderBean.page_num.equals(0))) {
                                    // The bean is serialized once and parsed again for each goods
                                    // line, so each clone has its own list and changing it leaves
                                    // the source bean alone. printOrderBean keeps a link back to
                                    // that source.
                                    String str = gson.toJson(printOrderBean);
                                    for (KitchenGoodsNew goodsNew : printOrderBean.list) {
                                        KitchenBeanNew cloneBean = gson.fromJson(str, KitchenBeanNew.class);
                                        cloneBean.printOrderBean = printOrderBean;
                                        cloneBean.cur = printOrderBean.list.indexOf(goodsNew) + 1;
                                        cloneBean.max = printOrderBean.list.size();
                                        cloneBean.indexStr = cloneBean.cur + "/" + cloneBean.max;
                                        cloneBean.list = new ArrayList<>();
                                        cloneBean.list.add(goodsNew);
                                        if(printOrderBean.diningType.equals("fastfood")){
                                            // This is the duplicate key for a split ticket: order
                                            // sn, goods id and zero-based position. For example,
                                            // the second goods line of order A with goods_id 12
                                            // gives "A/12/1".
                                            newPrintMsg = cloneBean.parent_order_sn + "/" + goodsNew.goods_id + "/" + printOrderBean.list.indexOf(goodsNew);
                                        }else{
                                            newPrintMsg = cloneBean.transfer_kitchen_order + "/" + goodsNew.goods_id + "/" + printOrderBean.list.indexOf(goodsNew);
                                        }

                                        if (switch_auto_print.isChecked()) {
                                            // A repeated key while auto-print is on and this is
                                            // not a reprint plays the stuck prompt and reports
                                            // stuck status. The return then ends the whole
                                            // runnable, so any remaining split tickets are not
                                            // printed either.
                                            if (oldPrintMsg.equals(newPrintMsg) && !oldPrintMsg.equals("") && !newPrintMsg.equals("")) {
                                                if (!isReprint) {
                                                    MyApplication.getInstance().playPrintStuck(MyApplication.getInstance().currentKitchenPos.pos_name);//------添加面已经打印过的语音提示
                                                    callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS, context.getString(R.string.wifi_printer_stuck));
                                                    isReprint = false;
                                                    return;
                                                }
                                            } else {
                                                if (!isReprint) {
                                                    // The ring plays only for new prints, not reprints.
                                                    playRing(true, printOrderBean);
                                                }
                                                oldPrintMsg = newPrintMsg;
                                            }
                                        } else {
                                            // With auto-print off, the key is still recorded.
                                            // Turning auto-print on later then compares against
                                            // the last print.
                                            oldPrintMsg = newPrintMsg;
                                        }
                                        // The reprint flag is used once. After the first ticket it
                                        // is cleared, so later tickets of the same split job go
                                        // through the normal duplicate check.
                                        isReprint = false;

                                        printNow(cloneBean, isLocalPrinter);
                                    }
                                } else {
                                    // A whole-order ticket uses the order sn alone as its
                                    // duplicate key.
                                    if(printOrderBean.diningType.equals("fastfood")){
                                        newPrintMsg = printOrderBean.parent_order_sn;
                                    }else{
                                        newPrintMsg = printOrderBean.transfer_kitchen_order;
                                    }
                                    if (switch_auto_print.isChecked()) {
                                        if (oldPrintMsg.equals(newPrintMsg) && !oldPrintMsg.equals("") && !newPrintMsg.equals("")) {
                                            if (!isReprint) {
                                                MyApplication.getInstance().playPrintStuck(MyApplication.getInstance().currentKitchenPos.pos_name);//------添加面已经打印过的语音提示
                                                callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS, context.getString(R.string.wifi_printer_stuck));
                                                isReprint = false;
                                                return;
                                            }
                                        } else {
                                            if (!isReprint) {
                                                playRing(true, printOrderBean);
                                            }
                                            oldPrintMsg = newPrintMsg;
                                        }
                                    } else {
                                        oldPrintMsg = newPrintMsg;
                                    }
                                    isReprint = false;

                                    printNow(printOrderBean, isLocalPrinter);

                                }
                            }
                        };
                        cachedThreadPool.execute(runnable);
                    }
                }
            }
        }
    }

    private void printNow(final KitchenBeanNew printOrderBean, boolean isLocalPrinter) {
        if(isLocalPrinter){
            printlocal(printOrderBean);
        }else {
            front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
            // The printer is reset before printing only when the paper setting is "80".
            if (front_printpaper != null && front_printpaper.equals("80")) {
                myPrinter.printerReset();
            }
            if (printOrderBean != null) {
                // A missing dining type is treated as fastfood. Any type other than fastfood,
                // takeout or eatin prints nothing.
                if(printOrderBean.diningType == null){
                    printOrderBean.diningType = "fastfood";
                }
                if (printOrderBean.diningType.equals("fastfood")) {
                    printFastfood(printOrderBean);
                }else if(printOrderBean.diningType.equals("takeout")) {
                    printTakeout(printOrderBean);
                } else if (printOrderBean.diningType.equals("eatin")) {
                    printDine(printOrderBean);
                }
            } else {
                return;
            }
        }
    }


    private void printTestNow(boolean isLocalPrinter) {
        if(isLocalPrinter){
            printTestlocal(testStr);
        }else {
            front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
            if ("80".equals(front_printpaper)) {
                myPrinter.printerReset();
            }
            printTest(testStr);
        }
    }

    /**
     * Only a non-local printer receives the test. The test flags and text are cleared either way,
     * so the next toPrint goes back to order printing.
     */
    private void printPrinterTestNow(boolean isLocalPrinter) {
        if(!isLocalPrinter){
            front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
            if ("80".equals(front_printpaper)) {
                myPrinter.printerReset();
            }
            printTest(testStr);
        }
        isPrintTest = false;
        isTcpTest = false;
        testStr = "";
    }


    /**
     * Status is matched against string resources, so the printer side must pass exactly these
     * localized strings.
     */
    @Override
    public void callBackPrintStatus(CommonFileds.OPERFLAG flag, Object obj) {
        if(obj.equals(context.getString(R.string.printer_error)) || obj.equals(context.getString(R.string.printer_hot))){
            sendFlagPrintFailed(obj.toString());
            manageActivity.setPrintMemo(flag,obj);
        }else if(obj.equals(context.getString(R.string.connect))){
            promptDialog.dismiss();
            needCountDownTimerStart = true;
            CommonFileds.isPrintStatusDialogShow = false;
            // This callback can arrive on the pool thread (for example the stuck report from
            // toPrint), so the switch change is posted to the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch_auto_print.setChecked(true);
                }
            });
            manageActivity.setPrintMemo(flag,obj);
            MyApplication.getInstance().playPrintConnectSuccess(MyApplication.getInstance().currentKitchenPos.pos_name);
            // backlog marks a reconnect after offline printing. It is reported as resolved once
            // and then cleared.
            if(backlog){
                manageActivity.setResolved(getString(R.string.kitchen_printConnect_normal,MyApplication.getInstance().currentKitchenPos.pos_name));
                backlog = false;
            }
        }else if(obj.equals(context.getString(R.string.wifi_printer_connect_fail))){
            sendFlagPrintFailed(obj.toString());
            manageActivity.setPrintMemo(flag,obj);
        }else if(obj.equals(context.getString(R.string.wifi_printer_stuck))){
            sendFlagPrintFailed(obj.toString());
            manageActivity.setPrintMemo(flag,obj);
        }else if(obj.equals(context.getString(R.string.wifi_printer_connected))){
            promptDialog.dismiss();
            needCountDownTimerStart = true;
            CommonFileds.isPrintWifiStatusDialogShow = false;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch_auto_print.setChecked(true);
                }
            });
            manageActivity.setPrintMemo(flag,obj);
            MyApplication.getInstance().playPrintConnectSuccess(MyApplication.getInstance().currentKitchenPos.pos_name);
            if(backlog){
                manageActivity.setResolved(getString(R.string.kitchen_printConnect_normal,MyApplication.getInstance().currentKitchenPos.pos_name));
                backlog = false;
            }
        }
    }

    /**
     * Releases one delayed order. It reloads the bean by parent_order_sn and this printer's goods,
     * clears waitCall on the goods and inner goods, and persists them. It then marks the bean
     * printable and delay-printed and drops it from the group and from the maps keyed by
     * transfer_kitchen_order.
     */
    public void setKitchenBeanDelayPrint(KitchenDelayPrintGroup group,KitchenBeanNew kitchenBeanNew,KitchenDelayPrintAdapter adapter){
        KitchenBeanNew kitchenBeanNew1 = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
        kitchenBeanNew1.list = getLocalKitchenGoods(kitchenBeanNew1.storeorder_id,""+order_printer_id);
        if(kitchenBeanNew1.list != null && kitchenBeanNew1.list.size() >0 ){
            for (KitchenGoodsNew kitchenGoodsNew:kitchenBeanNew1.list){
                kitchenGoodsNew.waitCall = "0";
                if(kitchenGoodsNew.jsonInnerGoodsList != null && kitchenGoodsNew.jsonInnerGoodsList.length() > 0){
                    // Inner goods are stored as a JSON string. They are parsed here so waitCall
                    // can be cleared, and written back as JSON in upDateKitchenGoods.
                    kitchenGoodsNew.son_list = gson.fromJson(kitchenGoodsNew.jsonInnerGoodsList,new TypeToken<List<InnerKitchenGoodsNew>>(){}.getType());
                    if(kitchenGoodsNew.son_list != null){
                        for(InnerKitchenGoodsNew sonKitchenGoodsNew:kitchenGoodsNew.son_list){
                            sonKitchenGoodsNew.waitCall = "0";
                        }
                    }
                }
                upDateKitchenGoods(kitchenGoodsNew);
            }
        }
        kitchenBeanNew1.canPrint = "1";
        kitchenBeanNew1.delay_print = "1";
        updateKitchenBean(kitchenBeanNew1);
        group.kitchenBeans.remove(kitchenBeanNew);
        hmDelayPrint.remove(kitchenBeanNew.transfer_kitchen_order);
        hmDelayPrintKitchenBeansForGroup.remove(kitchenBeanNew.transfer_kitchen_order);
        if(group.kitchenBeans == null || group.kitchenBeans.size() == 0){
            // The index is taken before removal so the adapter is told the position the group used
            // to have.
            int index = delayPrintDialog.kitchenGroups.indexOf(group);
            delayPrintDialog.kitchenGroups.remove(group);
            delayPrintDialog.adapter_kitchen_group.notifyItemRemoved(index);
            hmDelayPrintGroup.remove(group.table_flag_sn);
            delayPrintDialog.adapter_kitchen_group_sn.notifyDataSetChanged();
        }
        // The dialog closes once no groups remain. Otherwise only the first row is refreshed.
        if (delayPrintDialog.kitchenGroups == null ||  delayPrintDialog.kitchenGroups.size() == 0){
            delayPrintDialog.dismiss();
        }else{
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Releases every order in a group, then removes the group from hmDelayPrintGroup. The dialog
     * closes only when kitchenGroups is empty.
     */
    public void setKitchenDelayPrintGroup(KitchenDelayPrintGroup group){
        if(group !=null && group.kitchenBeans != null){
            for (KitchenBeanNew kitchenBeanNew1:group.kitchenBeans){
                setKitchenBeanDelayPrintForGroup(kitchenBeanNew1);
            }
            hmDelayPrintGroup.remove(group.table_flag_sn);
            delayPrintDialog.adapter_kitchen_group_sn.notifyDataSetChanged();
            if (delayPrintDialog.kitchenGroups == null ||  delayPrintDialog.kitchenGroups.size() == 0){
                delayPrintDialog.dismiss();
            }
        }
    }

    /**
     * The stored row is matched by cart_id and the current order_printer_id. Only waitCall and the
     * inner goods JSON are copied onto it, and its other fields are kept. Any failure, including
     * no matching row, is swallowed.
     */
    private void upDateKitchenGoods(KitchenGoodsNew kitchenGoodsNew){
        Dao dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        // If no dao is cached, one is created instead.
        if(null == dao){
            try {
                dao = dataBaseHelper.createDao(KitchenGoodsNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("cart_id",kitchenGoodsNew.cart_id).and().eq("order_printer_id",order_printer_id);
            KitchenGoodsNew kitchenGoodsNew_find = (KitchenGoodsNew) queryBuilder.queryForFirst();
            kitchenGoodsNew_find.waitCall = kitchenGoodsNew.waitCall;
            kitchenGoodsNew_find.jsonInnerGoodsList = gson.toJson(kitchenGoodsNew.son_list);
            dao.update(kitchenGoodsNew_find);
        }catch (Exception e){
        }
    }

    /**
     * This is the group variant of the single release. It leaves the dialog lists and hmDelayPrint
     * alone; the caller updates the dialog.
     */
    public void setKitchenBeanDelayPrintForGroup(KitchenBeanNew kitchenBeanNew){
        KitchenBeanNew kitchenBeanNew1 = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
        kitchenBeanNew1.list = getLocalKitchenGoods(kitchenBeanNew1.storeorder_id,""+order_printer_id);
        if(kitchenBeanNew1.list != null && kitchenBeanNew1.list.size() >0 ){
            for (KitchenGoodsNew kitchenGoodsNew:kitchenBeanNew1.list){
                kitchenGoodsNew.waitCall = "0";
                if(kitchenGoodsNew.jsonInnerGoodsList != null && kitchenGoodsNew.jsonInnerGoodsList.length() > 0){
                    kitchenGoodsNew.son_list = gson.fromJson(kitchenGoodsNew.jsonInnerGoodsList,new TypeToken<List<InnerKitchenGoodsNew>>(){}.getType());
                    if(kitchenGoodsNew.son_list != null){
                        for(InnerKitchenGoodsNew sonKitchenGoodsNew:kitchenGoodsNew.son_list){
                            sonKitchenGoodsNew.waitCall = "0";
                        }
                    }
                }
                upDateKitchenGoods(kitchenGoodsNew);
            }
        }
        kitchenBeanNew1.canPrint = "1";
        kitchenBeanNew1.delay_print = "1";
        updateKitchenBean(kitchenBeanNew1);
        hmDelayPrintKitchenBeansForGroup.remove(kitchenBeanNew.transfer_kitchen_order);
    }

    /**
     * The helper is fetched lazily on first use and reused afterwards.
     */
    private DataBaseHelper getDataBaseHelper(){
        if (dataBaseHelper == null) {
            dataBaseHelper = DataBaseHelper.getInstance(context);
        }
        return dataBaseHelper;
    }

    private void initDao() {
        getDataBaseHelper();
        waitCallTableDao = dataBaseHelper.getLastDao(WaitCallTableBean.class) ;
        // If creation fails, the error is logged and waitCallTableDao stays null.
        if(null == waitCallTableDao){
            try {
                waitCallTableDao = DataBaseHelper.getInstance(context).createDao(WaitCallTableBean.class,System.currentTimeMillis());
            }catch (Exception e){
                Log.e("KitchenFragment",e.getMessage());
            }
        }
    }

    /**
     * Returns the first row for the table, or null if there is none or the query fails.
     */
    private WaitCallTableBean searchWaitCallLocalTable(int table_id){
        WaitCallTableBean waitCallTableBean = null;
        try {
            QueryBuilder<WaitCallTableBean, Integer> queryBuilder = waitCallTableDao.queryBuilder();
            queryBuilder.where().eq("table_id",table_id);
            waitCallTableBean = queryBuilder.queryForFirst();
        } catch (SQLException e) {
        }
        return waitCallTableBean;
    }



    /**
     * Prints each fixed code as a Code128 barcode followed by its text, then feeds and cuts the
     * paper. Printer errors are ignored.
     */
    private void printCoupon() {
        mPrinter=myNewPrinter.getLocalPrinter();

        ArrayList<String> endorderstrs = new ArrayList<>();
        endorderstrs.add("379875862950");
        endorderstrs.add("187054109701");
        endorderstrs.add("507747976602");

        try{
            mPrinter.setDefaultLineSpace();
            mPrinter.setAlignMode(1);
            for(String endorderstr:endorderstrs){
                mPrinter.printCode128(endorderstr.toString());
                mPrinter.printString(endorderstr.toString()+"\n"+"\n");
            }
            mPrinter.printAndFeedLine(2);
            mPrinter.cutPaper(0x42,0);

        }catch (Exception e){

        }

    }

    /**
     * Sorts newest first by transfer_kitchen_time. If either time is null, the pair counts as
     * equal.
     */
    public class OrderDateComparator implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            KitchenBeanNew m1 = (KitchenBeanNew) o1;
            KitchenBeanNew m2 = (KitchenBeanNew) o2;
            if(m1.transfer_kitchen_time == null || m2.transfer_kitchen_time == null){
                return 0;
            }else{
                return m2.transfer_kitchen_time.compareTo(m1.transfer_kitchen_time);
            }
        }
    }

}
