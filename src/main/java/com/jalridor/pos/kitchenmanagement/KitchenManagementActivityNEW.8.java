package com.jalridor.pos.kitchenmanagement;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsPrintRequest;
import com.jalridor.pos.manage.fragment.manageFra.PrintedKitchen;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.print.PrinterNowInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Kitchen order screen. It keeps the uncomplete and complete order lists, prints orders and
 * records printed ones in the local database and on the server.
 */
public class KitchenManagementActivityNEW extends BaseActivity implements MyNewPrinter.PrintListener,MyPrinter.RelatePrintInterface,View.OnClickListener {
    private Context ctx;
    private String sessionId;
    private String userId;
    private SessionManager sessionManager;
    private ManageActivity manageActivity;

    private KmKitchenAdapterNEW adapter_uncomplete_new;
    private KmKitchenAdapterNEW adapter_complete_new;

    public ArrayList<KitchenBeanNew> kitchenBeans;
    public ArrayList<KitchenBeanNew> kitchenBeans_uncomplete;
    public ArrayList<KitchenBeanNew> kitchenBeans_complete;
    private String printFailOrder;
    private Switch switch_auto_print;
    public MyNewPrinter myNewPrinter;
    private MyPrinter myPrinter;
    private PromptDialog promptDialog_printer;
    private String testStr;
    public KitchenBeanNew printOrderBean;
    boolean isTcpTest;
    boolean isPrintTest;
    private long askTime;
    private boolean isLoadMore;
    private ArrayList<KitchenBeanNew> needsPrintOrders;

    private ArrayList<PrintedKitchen> al_printed_kitchen;

    private DataBaseHelper dataBaseHelper;
    private APIService mAPIService;

    private Gson gson;
    ArrayList<KitchenBeanNew>  alPrintedKitchenBeans;
    private String newPrintMsg;
    ExecutorService cachedThreadPool;
    boolean needBlank;
    boolean lowCost;
    private boolean needCountDownTimerStart;
    private ArrayList<KitchenBeanNew> alPrintedAll;

    //设置打印机无单需要打印的订单
    public void setPrintFailOrder(KitchenBeanNew kitchenBeanNew) {
        if (kitchenBeanNew != null) {
            // An already-printed order is never marked red. Passing one clears the marker just
            // like passing null.
            if (kitchenBeanNew.is_printed != null && kitchenBeanNew.is_printed.equals("1")) {//已打印过 不置为红色标记
                kitchenBeanNew = null;
            }
        }
        if( kitchenBeanNew == null )
            printFailOrder = null;
        else {
            // The marker is stored as storeorder_id. The row is found with indexOf in both lists,
            // and a list without the order gets no refresh.
            printFailOrder = kitchenBeanNew.storeorder_id;
            int idx = kitchenBeans_uncomplete.indexOf(kitchenBeanNew);
            if (idx != -1)
                adapter_uncomplete_new.notifyItemChanged(idx);
            idx = kitchenBeans_complete.indexOf(kitchenBeanNew);
            if (idx != -1)
                adapter_complete_new.notifyItemChanged(idx);
        }
    }

    //获取本地打印记录
    private ArrayList<String> getLocalPrintMsg(){
        // Reads the JSON id list saved under "record_kitchen_order_id". A missing value or any
        // parse error gives an empty list, never null.
        ArrayList<String> recordOrderIds = null;
        try {
            recordOrderIds = gson.fromJson(sessionManager.getValue("record_kitchen_order_id"), ArrayList.class);
        }catch (Exception e){

        }
        if(recordOrderIds == null){
            recordOrderIds = new ArrayList<>();
        }
        return recordOrderIds;
    }

    @Override
    public void toPrint(final boolean isLocalPrinter, final KitchenBeanNew printOrderBean) {
        //是否打印空格
        needBlank = LocalPreference.getInstance(this).getBoolean("kitchen_space",true);
        //lowCost  是否打印标签
        lowCost = LocalPreference.getInstance(this).getBoolean("kitchen_lowcost",true);

        // isTcpTest wins over isPrintTest, and both win over a real order. The blank and label
        // settings are read again on every call, defaulting to true.
        if (isTcpTest) {//wifi打印测试
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    printTestNow(isLocalPrinter);
                }
            };
            cachedThreadPool.execute(runnable);
        } else if (isPrintTest) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The printer test runs only when there is non-empty test text.
                    if(testStr!=null&&testStr.length()>0) {
                        printPrinterTestNow(isLocalPrinter);
                    }
                }
            };
            cachedThreadPool.execute(runnable);
        } else {
            if (printOrderBean != null) {//打印订单

                // The ring plays before the printer status check, so it sounds even when the print
                // is then dropped.
                playRing(true, printOrderBean);

                // Orders that are not fastfood_table, have no kitchen_id and have no wait number
                // (null or "0") are handed to getWaitnumByStoreorderid, and this call prints
                // nothing.
                if(!printOrderBean.fastfood_table && printOrderBean.kitchen_id == null){//快餐店铺单子，没有给waitNum的打印时，需要请求获取waitNum
                    if(printOrderBean.wait_num==null || printOrderBean.wait_num.trim().equals("0")){
                        getWaitnumByStoreorderid(printOrderBean,isLocalPrinter);
                        return;
                    }
                }
                // A missing printer, a wifi error or a bad status drops the print without retry or
                // message.
                int result = PrinterNowInfo.getInstance(this).statusCode;
                if(result == PrinterNowInfo.PRINTER_CODE.NO_PRINTER.getValue()){
                    return;
                }else if(result == PrinterNowInfo.PRINTER_CODE.ERROR_WIFI.getValue()){
                    return;
                }else if(result == PrinterNowInfo.PRINTER_CODE.ERROR_STATUS.getValue()){
                    return;
                }else {
                    boolean split_print = LocalPreference.getInstance(this).getBoolean("kitchen_split_print", false);
                    // With split print on, orders already printed are skipped. is_printed must be
                    // non-null here.
                    if (split_print && printOrderBean.is_printed.equals("1")){//分批打印
                        //已打印的单子不再打印
                        return;
                    }
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            setNeedLength(printOrderBean);
                            // Only orders with more than one goods item are split. A single-item
                            // order always prints whole.
                            if (printOrderBean != null && printOrderBean.list != null && printOrderBean.list.size() > 1) {
                                //分单打印
                                if (split_print) { //分批打印
                                    // Each part is a separate copy, made by turning the whole
                                    // order into JSON once and parsing it again per item, so
                                    // trimming a part's list leaves the original order untouched.
                                    String jsonStr = gson.toJson(printOrderBean);
                                    for (KitchenGoodsNew goodsBean : printOrderBean.list) {
                                        KitchenBeanNew kitchenBeanNew = gson.fromJson(jsonStr, KitchenBeanNew.class);
                                        // The back-reference tells recordPrintMsgToLocal that this
                                        // bean is one part of a split order and which order to
                                        // mark printed.
                                        kitchenBeanNew.printOrderBean = printOrderBean;
                                        // cur is 1-based and max is the item count, so a 3-item
                                        // order prints as "1/3", "2/3", "3/3". If two goods
                                        // entries are equal, indexOf gives both the first one's
                                        // position.
                                        kitchenBeanNew.cur = printOrderBean.list.indexOf(goodsBean) + 1;
                                        kitchenBeanNew.max = printOrderBean.list.size();
                                        kitchenBeanNew.indexStr = kitchenBeanNew.cur + "/" + kitchenBeanNew.max;
                                        kitchenBeanNew.list = new ArrayList<>();
                                        kitchenBeanNew.list.add(goodsBean);

                                        // The print key is parent_order_sn for fastfood and
                                        // transfer_kitchen_order otherwise, plus goods_id and the
                                        // 0-based item index, so the parts of "1/3" end in "/0".
                                        // newPrintMsg is one shared field, overwritten just before
                                        // each printNow.
                                        if (printOrderBean.diningType.equals("fastfood")){
                                            newPrintMsg = kitchenBeanNew.parent_order_sn + "/" + goodsBean.goods_id + "/" + printOrderBean.list.indexOf(goodsBean);
                                        }else {
                                            newPrintMsg = kitchenBeanNew.transfer_kitchen_order + "/" + goodsBean.goods_id + "/" + printOrderBean.list.indexOf(goodsBean);
                                        }
                                        printNow(kitchenBeanNew, isLocalPrinter);
                                    }
                                    // Returning here skips the whole-order print below.
                                    return;
                                }
                            }
                            if (printOrderBean.diningType.equals("fastfood")){
                                newPrintMsg = printOrderBean.parent_order_sn;
                            }else {
                                newPrintMsg = printOrderBean.transfer_kitchen_order;
                            }
                            printNow(printOrderBean, isLocalPrinter);
                        }
                    };
                    cachedThreadPool.execute(runnable);
                }

            }
        }
    }
    @Override
    public void callBackPrintStatus(CommonFileds.OPERFLAG flag, Object memo) {
        // memo must be non-null, since it is compared against string resources. Error, overheat
        // and wifi connect failure are reported as a failed print and passed to manageActivity.
        if(memo.equals(getString(com.jalridor.pos.R.string.printer_error))){
            sendFlagPrintFailed(memo.toString());
            manageActivity.setPrintMemo(flag,memo);
        } else if(memo.equals(getString(com.jalridor.pos.R.string.printer_hot))){
            sendFlagPrintFailed(memo.toString());
            manageActivity.setPrintMemo(flag,memo);
        } else if (memo.equals(getString(com.jalridor.pos.R.string.connect))){
            // On connect, the status dialog flag is cleared and the countdown is flagged to start.
            // The switch is changed through runOnUiThread so it updates on the main thread.
            promptDialog_printer.dismiss();
            needCountDownTimerStart = true;
            CommonFileds.isPrintStatusDialogShow = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch_auto_print.setChecked(true);

                }
            });
            manageActivity.setPrintMemo(flag,memo);
            MyApplication.getInstance().playPrintConnectSuccess(MyApplication.getInstance().currentKitchenPos.pos_name);
        } else if(memo.equals(getString(com.jalridor.pos.R.string.wifi_printer_connect_fail))){
            sendFlagPrintFailed(memo.toString());
            manageActivity.setPrintMemo(flag,memo);
        } else if(memo.equals(getString(com.jalridor.pos.R.string.wifi_printer_connected))){
            promptDialog_printer.dismiss();
            needCountDownTimerStart = true;
            CommonFileds.isPrintWifiStatusDialogShow = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch_auto_print.setChecked(true);

                }
            });
            manageActivity.setPrintMemo(flag,memo);
            MyApplication.getInstance().playPrintConnectSuccess(MyApplication.getInstance().currentKitchenPos.pos_name);
        }
    }

    /**
     * 记录已打印信息
     */
    private int recordPrintMsgToLocal(KitchenBeanNew kitchenBean, ArrayList<String> lastPrintOrderBeans){
        //本地保存打印记录（打印完成后）
        sessionManager.putSessionInfo("record_kitchen_order_id",gson.toJson(lastPrintOrderBeans));
        // Saves the given id list first, then updates the order. Returns the number of rows
        // updated, which is 0 for a non-final part or a failed update.
        int httpResult = 0;
        KitchenBeanNew kitchenBeanNew;
        boolean isAllPrinted = false;
        // For a split part, the print count, date and history apply to the original order. Only
        // the last part (cur >= max) marks it printed, so a 3-part order raises print_count by 3.
        if(kitchenBean.printOrderBean!=null){
            if(kitchenBean.cur >= kitchenBean.max){//分单打印时最后一单才置为已打印
                isAllPrinted = true;
            }
            kitchenBeanNew = kitchenBean.printOrderBean;
        }else{
            kitchenBeanNew  = kitchenBean;
            isAllPrinted = true;
        }
        // The original is added once per printed part, so split orders appear here more than once.
        alPrintedAll.add(kitchenBeanNew);

        kitchenBeanNew.print_count++;
        ArrayList<KitchenBeanNew> alAllKitchen = kitchenBeans;
        for (KitchenBeanNew kitchen : alAllKitchen) {
            if (kitchen.storeorder_id.equals(kitchenBeanNew.storeorder_id))
                kitchenBeanNew.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");

        }
        if (isAllPrinted) {
            kitchenBeanNew.is_printed = "1";
            kitchenBeanNew.isPrintNow = false;
            httpResult = updateKitchenBean(kitchenBeanNew);
            isLoadMore = false;
            askTime = System.currentTimeMillis();
            // The list refresh and removal from needsPrintOrders happen only when the database
            // update changed at least one row.
            if (httpResult > 0) {//本地更新成功后刷新列表
                refreshKitchenListNew();
                if (needsPrintOrders.contains(kitchenBeanNew)) {
                    needsPrintOrders.remove(kitchenBeanNew);
                }

            }
        }
        return httpResult;
    }
    /**
     * 保存厨房打印记录
     */
    private void setKitchenPrintRecord(Object o) {
        ArrayList<String> lastPrintOrderBeans = getLocalPrintMsg();
        if(o != null && o instanceof KitchenBeanNew){
            final KitchenBeanNew kitchenBean = (KitchenBeanNew) o;

            String storeorder_id = kitchenBean.storeorder_id;//当前餐饮订单号
            String transfer_kitchen_order = kitchenBean.transfer_kitchen_order;

            if(!lastPrintOrderBeans.contains(storeorder_id)){
                lastPrintOrderBeans.add(storeorder_id);
            }

            ArrayList<String> unrecordPrintMsg = getLocalPrintMsg();
            unrecordPrintMsg.removeAll(lastPrintOrderBeans);

            recordPrintMsgToLocal(kitchenBean,unrecordPrintMsg);
            // TCP printers keep only the local record and are never reported to the server.
            if(kitchenBean.printer_con_type.equals("tcp")) {
                return;
            }
            // While offline, the print is not reported and this method does not retry it.
            if (!CommonUtils.isNetworkConnected(ctx)) {//断网之后 不上传
                return;
            }
            ClosePosRequestF closePosRequestF = new ClosePosRequestF();
            closePosRequestF.stores_id = ""+CommonFileds.currentStore.stores_id;
            closePosRequestF.pos_id = ""+MyApplication.getInstance().currentKitchenPos.pos_id;
            closePosRequestF.storeorder_id = storeorder_id;
            closePosRequestF.transfer_kitchen_order = transfer_kitchen_order;
            closePosRequestF.userid = userId;

            gson.toJson(closePosRequestF);
            mAPIService.setKitchenPrintRecord(sessionId,closePosRequestF).enqueue( new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                    if (response.body() != null) {
                        BaseResponse res = response.body();
                        // Status -5 means the session has expired, so the user is sent back to
                        // login. Other statuses and failures are ignored.
                        if (res.status == -5) {//session过期
                            MyToast.showToastInCenter(ctx, res.msg);
                            CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                        } else if (res.status == 1) {
                            getLocalPrintMsg();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                }
            });
        }
    }
    /**
     * 保存厨房打印记录 扫码点餐
     */
    private void setQrKitchenPrintRecord(Object o) {
        ArrayList<String> lastPrintOrderBeans = getLocalPrintMsg();
        if(o != null && o instanceof KitchenBeanNew){
            final KitchenBeanNew kitchenBean = (KitchenBeanNew) o;

            String kitchen_id = kitchenBean.kitchen_id;//当前厨房单号

            // Scan-to-order prints are recorded by kitchen_id, not storeorder_id.
            if(!lastPrintOrderBeans.contains(kitchen_id)){
                lastPrintOrderBeans.add(kitchen_id);
            }

            ArrayList<String> unrecordPrintMsg = getLocalPrintMsg();
            unrecordPrintMsg.removeAll(lastPrintOrderBeans);

            recordPrintMsgToLocal(kitchenBean,unrecordPrintMsg);
            // TCP orders are not uploaded. The client identified by uniqueId gets serverIp,
            // wait_num, "12" and diningType joined by "///".
            if(kitchenBean.printer_con_type.equals("tcp")) {
                if (manageActivity != null&&kitchenBean.printer_con_type.equals("tcp")) {
                    manageActivity.sendMsgToClient(kitchenBean.serverIp+"///"+kitchenBean.wait_num+"///12"+"///"+kitchenBean.diningType,kitchenBean.uniqueId);
                }
                return;
            }
            if (!CommonUtils.isNetworkConnected(this)) {//断网之后 不上传
                return;
            }

            SetTablesPrintjobsPrintRequest request = new SetTablesPrintjobsPrintRequest();
            request.stores_id = ""+CommonFileds.currentStore.stores_id;
            request.print_pos_id = ""+MyApplication.getInstance().currentKitchenPos.pos_id;
            request.kitchen_id = kitchenBean.kitchen_id;
            request.table_flag = kitchenBean.table_flag;
            // The record is added before the request is sent, whatever the response turns out to
            // be.
            PrintedKitchen printedKitchen = new PrintedKitchen(request.print_pos_id,kitchenBean.kitchen_id,userId);
            al_printed_kitchen.add(printedKitchen);
            request.userid = userId;

            gson.toJson(request);
            mAPIService.tangshiSetTablesPrintjobsPrint(sessionId,request).enqueue( new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                    if (response.body() != null) {
                        BaseResponse res = response.body();
                        if (res.status == -5) {//session过期
                            MyToast.showToastInCenter(KitchenManagementActivityNEW.this, res.msg);
                            CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                        } else if (res.status == 1) {
                            getLocalPrintMsg();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                }
            });
        }
    }
    /**
     * 添加测试内容（打印按钮）
     */
    public void addTcpTest(String testStr){
        this.testStr = testStr;
        // With a pending print error, printer_error is reported through the listener before
        // connecting.
        if (CommonFileds.isPrintErr){
            String memo = getString(R.string.printer_error);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS,memo);
            CommonFileds.isPrintErr = true;
        }
        // Makes later toPrint calls run the wifi test instead of an order. Nothing here resets it.
        isTcpTest = true;
        myNewPrinter.connectUSBPrinter(false,null);
    }

    /****
     * 查询已打印且isPrintedToApi为指定值的厨房单
     */
    private ArrayList<PrintedKitchen>  searchKitchenBeans_isPrintedToApi(String order_printer_id,int mode) {
        ArrayList<PrintedKitchen> alPos_kitchen = new ArrayList<>();
        // Uses the cached DAO, or creates one if none is cached.
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            // Matches this printer's rows that are already printed and have isPrintedToApi equal
            // to mode.
            queryBuilder.where().eq("order_printer_id",order_printer_id).and()
                    .eq("isPrintedToApi",mode).and()
                    .eq("is_printed","1");

            ArrayList<KitchenBeanNew> needsPrintOrders = (ArrayList<KitchenBeanNew>) queryBuilder.query();
            // The matched beans are also kept in alPrintedKitchenBeans. On an SQL error the result
            // is an empty list.
            alPrintedKitchenBeans = needsPrintOrders;
            for (KitchenBeanNew kitchenBean : needsPrintOrders) {
                PrintedKitchen printedKitchen = new PrintedKitchen(""+kitchenBean.print_pos_id,kitchenBean.kitchen_id,userId);
                alPos_kitchen.add(printedKitchen);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return alPos_kitchen;
    }

   /**
    * Returns the number of rows updated, or 0 on an SQL error.
    */
   public int updateKitchenBean(KitchenBeanNew kitchenBeanNew) {

        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        int res = 0;
        try {
            res = dataDao.update(kitchenBeanNew);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }

    public int updateKitchenGoodsBean(KitchenGoodsNew goodsBean) {

        Dao<KitchenGoodsNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        int res = 0;
        try {
            res = dataDao.update(goodsBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }
    /***
     *  按parent_order_sn查找厨房单
     */
    private KitchenBeanNew searchKitchenBean_parent_order_sn(String parent_order_sn){

        KitchenBeanNew kitchenBean = null;
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            queryBuilder.where().eq("parent_order_sn",parent_order_sn);
            kitchenBean = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return kitchenBean;
    }
    private boolean searchPrintedKitchenBean_parent_order_sn(String parent_order_sn,String order_printer_id,int mode){
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            // Mode 1 counts only rows that are not complete. Any other mode counts every row for
            // this order and printer. An SQL error gives false.
            if(mode==1)
                queryBuilder.where().eq("parent_order_sn",parent_order_sn)
                    .and().eq("order_printer_id",order_printer_id)
                    .and().eq("is_complete","0");
            else
                queryBuilder.where().eq("parent_order_sn",parent_order_sn)
                        .and().eq("order_printer_id",order_printer_id);
            ArrayList<KitchenBeanNew> localData = (ArrayList<KitchenBeanNew>) queryBuilder.query();
            return localData.size()>0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /***
     * 获取需要打印的单（饭店、快餐）
     */
    private KitchenBeanNew searchKitchenBean_storeorder_id(String storeorder_id,String order_printer_id){

        KitchenBeanNew kitchenBean = null;
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            queryBuilder.where().eq("storeorder_id",storeorder_id).and().eq("order_printer_id",order_printer_id);
            // Returns the first match for this order and printer, or null.
            kitchenBean = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return kitchenBean;
    }
    /***
     * 获取需要打印的单（饭店、快餐）   扫码点餐
     */
    private KitchenBeanNew searchQrKitchenBean_kitchenId(String kitchen_id,String order_printer_id){

        KitchenBeanNew kitchenBean = null;
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            queryBuilder.where().eq("kitchen_id",kitchen_id).and().eq("order_printer_id",order_printer_id);
            kitchenBean = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return kitchenBean;
    }

    /**
     * Deletes only the first row with this parent_order_sn, even when several share it. Returns 0
     * on an SQL error.
     */
    public int delKitchen_parent_order_sn(String parent_order_sn) {

        KitchenBeanNew kitchenBean = searchKitchenBean_parent_order_sn(parent_order_sn);
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        int res = 0;
        try {
            res = dataDao.delete(kitchenBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }
}
