package com.jalridor.pos.kitchenmanagement;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Switch;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.GetWaitnumResponse;
import com.jalridor.pos.manage.bean.InsertPosError;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenRequest;
import com.jalridor.pos.manage.bean.KitchenResponseNew;
import com.jalridor.pos.manage.bean.Select180PrintjobsRecord;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsDownloadRequest;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.manage.bean.TcpSetPrintJobRequest;
import com.jalridor.pos.manage.fragment.manageFra.PrintedKitchen;
import com.jalridor.pos.manage.fragment.manageFra.PrintedKitchenId;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.print.PrinterNowInfo;
import com.mellaDor.TcpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KitchenManagementActivityNEW extends BaseActivity implements View.OnClickListener, MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface {
    private APIService mAPIService;
    private MyPrinter myPrinter;

    private ManageActivity manageActivity;

    private KmKitchenAdapterNEW adapter_uncomplete_new;
    private KmKitchenAdapterNEW adapter_complete_new;
    public ArrayList<KitchenBeanNew> kitchenBeans;
    public ArrayList<KitchenBeanNew> kitchenBeans_uncomplete;
    public ArrayList<KitchenBeanNew> kitchenBeans_complete;

    private Switch switch_auto_print;
    private String userId, sessionId;
    private String pos_ip;
    private String printer_ip;

    private long askTime;
    private ArrayList<KitchenBeanNew> needsPrintOrders;
    private ArrayList<String> al_storeorder_id;
    private ArrayList<StoreOrderBean> al_storeorders;
    private ArrayList<PrintedKitchen> al_printed_kitchen;
    private ArrayList<PrintedKitchenId> al_got_kitchenId;
    private Gson gson;
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;
    boolean isOpenDebug;
    ArrayList<KitchenBeanNew> alPrintedKitchenBeans;
    private Handler handler;


    /**
     * Looks up the wait number for one order and queues the order for printing. Only status 1
     * queues it, with wait_num filled in first. Any other status, an empty body or a network
     * failure leaves the order unqueued, and nothing retries.
     */
    private void getWaitnumByStoreorderid(final KitchenBeanNew kitchenBeanNew, final boolean isLocalPrinter) {
        ClosePosRequestF requestF = new ClosePosRequestF();
        requestF.stores_id = kitchenBeanNew.store_id;
        requestF.userid = userId;
        requestF.storeorder_id = kitchenBeanNew.storeorder_id;

        String str_json = gson.toJson(requestF);

        Call<GetWaitnumResponse> call = mAPIService.getWaitnumByStoreorderid(sessionId, requestF);
        call.enqueue(new Callback<GetWaitnumResponse>() {
            @Override
            public void onResponse(Call<GetWaitnumResponse> call, Response<GetWaitnumResponse> response) {
                GetWaitnumResponse waitnumResponse = response.body();
                if (waitnumResponse == null) return;
                // Status -5 means the session token has expired. The server message is shown and
                // the user is sent to log in again.
                if (waitnumResponse.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, waitnumResponse.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else if (waitnumResponse.status == 1) {
                    kitchenBeanNew.wait_num = waitnumResponse.wait_num;
                    needsPrintOrders.add(kitchenBeanNew);
                }
            }

            @Override
            public void onFailure(Call<GetWaitnumResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Polls the server for kitchen orders. The time argument must equal askTime when the answer
     * arrives, or the answer is dropped.
     */
    private void getQrKitchenListNew(final long time) {
        if (manageActivity != null) manageActivity.getNeedfulInfo();

        KitchenRequest kitchenRequest = new KitchenRequest();
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        kitchenRequest.stores_id = stores_id;
        kitchenRequest.userid = userId;
        kitchenRequest.print_pos_id = pos_id;

        // The printer description is sent as a JSON string, and only when printer info is
        // available.
        PrinterNowInfo.InfoObj infoObj = PrinterNowInfo.getInstance(MyApplication.getContext()).getInfo(myPrinter);
        if (infoObj != null) kitchenRequest.printer_type = gson.toJson(infoObj);

        String str_json = gson.toJson(kitchenRequest);


        // The local list is reloaded and sorted before the request goes out, so the screen has
        // data while the call is pending.
        kitchenBeans.clear();
        kitchenBeans = getLocalKitchBean(stores_id, null, null);
        OrderDateComparator orderDateComparator = new OrderDateComparator();
        Collections.sort(kitchenBeans, orderDateComparator);


        // Printed records for this kitchen POS are attached only when there is at least one;
        // otherwise the field is left unset.
        ArrayList<PrintedKitchen> kitchens = searchKitchenBeans_isPrintedToApi("" + MyApplication.getInstance().currentKitchenPos.pos_id, 0);
        if (kitchens.size() > 0) {
            kitchenRequest.printer_pos_json = kitchens;
        }

        String gsondata = gson.toJson(kitchenRequest);
        Call<KitchenResponseNew> call = mAPIService.getQrKitchenOrderlistNew(sessionId, kitchenRequest);
        call.enqueue(new Callback<KitchenResponseNew>() {
            @Override
            public void onResponse(Call<KitchenResponseNew> call, Response<KitchenResponseNew> response) {

                // ignore answers to an outdated request
                if (time != askTime) {
                    return;
                }
                // Only the current request schedules the next poll, so late answers to older
                // requests never start a second polling chain.
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);

                if (response.isSuccessful() && response.body() != null) {
                    KitchenResponseNew kitchenResponseNew = response.body();

                    String mes = kitchenResponseNew.msg;
                    if (mes != null && mes.trim().length() > 0) {
                    }

                    if (kitchenResponseNew.status == -5) {//令牌过期
                        CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                    } else if (kitchenResponseNew.status == -1) {
                        adapter_uncomplete_new.notifyDataSetChanged();
                    } else {
                        ArrayList<KitchenBeanNew> list = kitchenResponseNew.list;
                    }


                    // The list is redrawn from the local store for every status except -5,
                    // whatever the server returned.
                    try {
                        refreshKitchenListNew();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<KitchenResponseNew> call, Throwable t) {
                if (time != askTime) {
                    return;
                }
                // A failed call still schedules the next poll, so polling continues through
                // network errors.
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }


    /**
     * Sends the kitchen ids this POS has received. POS and store ids are sent as strings.
     */
    private void setQrKitchenGotRecordWithJson(ArrayList<PrintedKitchenId> list) {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

        SetTablesPrintjobsDownloadRequest request = new SetTablesPrintjobsDownloadRequest();
        request.print_pos_id = pos_id + "";
        request.stores_id = stores_id + "";
        request.userid = userId;
        request.kitchen_id_arr = list;

        String str_json = gson.toJson(request);

        Call<BaseResponse> call = mAPIService.tangshiSetTablesPrintjobsDownload(sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() == null) return;
                BaseResponse baseResponse = response.body();
                if (baseResponse.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, baseResponse.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else {
                    int status = baseResponse.status;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Records a TCP print job on the server. The job key is parent_order_sn, and the whole bean
     * goes along as JSON. POS and printer IPs are sent only when known.
     */
    private void tcpInsertPrintjobsRecord(KitchenBeanNew kitchenBean) {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

        TcpSetPrintJobRequest request = new TcpSetPrintJobRequest();
        request.pos_id = pos_id + "";
        request.stores_id = stores_id + "";
        request.userid = userId;
        request.table_flag = kitchenBean.table_flag + "";
        request.kitchen_id = kitchenBean.parent_order_sn;
        if (pos_ip != null) request.pos_ip = pos_ip;
        if (printer_ip != null) request.printer_ip = printer_ip;

        request.insert_app_json = gson.toJson(kitchenBean);
        request.appinfo = CommonUtils.getVersionCode(this) + " " + CommonUtils.getRelaseTime();

        String str_json = gson.toJson(request);


        Log.e("My000", request.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

        Call<BaseResponse> call = mAPIService.tcpInsertPrintjobsRecord(sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() == null) return;
                BaseResponse baseResponse = response.body();
                if (baseResponse.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, baseResponse.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else {
                    int status = baseResponse.status;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * With no network the method returns at once, and nothing is recorded locally either.
     */
    private void tcpUpdatePrintjobsRecord(KitchenBeanNew kitchenBean) {
        if (!CommonUtils.isNetworkConnected(this)) return;

        ArrayList<String> strings = getLocalPrintMsg();
        String storeorder_id = kitchenBean.storeorder_id;
        if (!strings.contains(storeorder_id)) strings.add(storeorder_id);

        ArrayList<String> local_strings = getLocalPrintMsg();
        local_strings.removeAll(strings);

        int len = recordPrintMsgToLocal(kitchenBean, local_strings);

        // Only beans marked "tcp" notify the client and update the server. printer_con_type must
        // not be null here.
        if (manageActivity != null && kitchenBean.printer_con_type.equals("tcp")) {
            if (len > 0) {
                // The message fields are joined with "///": server IP, wait number, "12", dining
                // type. The client is picked by uniqueId.
                manageActivity.sendMsgToClient(kitchenBean.serverIp + "///" + kitchenBean.wait_num + "///" + "12" + "///" + kitchenBean.diningType, kitchenBean.uniqueId);

                // Fastfood orders stop after the client is notified. The server print record is
                // not updated for them.
                if (kitchenBean.diningType != null && kitchenBean.diningType.equals("fastfood")) {
                    return;
                }

                int stores_id = CommonFileds.currentStore.stores_id;
                int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

                TcpSetPrintJobRequest request = new TcpSetPrintJobRequest();
                request.pos_id = pos_id + "";
                request.stores_id = stores_id + "";
                request.userid = userId;
                request.table_flag = kitchenBean.table_flag + "";
                request.kitchen_id = kitchenBean.parent_order_sn;

                request.print_app_json = gson.toJson(kitchenBean);

                String str_json = gson.toJson(request);


                Log.e("My123", request.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));


                Call<BaseResponse> call = mAPIService.tcpUpdatePrintjobsRecord(sessionId, request);
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.body() == null) return;
                        BaseResponse baseResponse = response.body();
                        if (baseResponse.status == -5) {
                            MyToast.showToastInCenter(KitchenManagementActivityNEW.this, baseResponse.msg);
                            CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                        } else {
                            int status = baseResponse.status;
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {

                    }
                });
            }
        }


    }


    /**
     * Asks the server for print job records of this POS. A status of 1 with a non-empty list
     * reports only the first record's kitchen id. It then reports a wifi printer failure and flips
     * the auto-print switch.
     */
    private void tcpSelect180PrintjobsRecord() {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

        Select180PrintjobsRecord.Request request = new Select180PrintjobsRecord.Request();
        request.pos_id = pos_id;
        request.stores_id = stores_id;
        request.userid = userId;

        String str_json = gson.toJson(request);

        Call<Select180PrintjobsRecord.Response> call = mAPIService.tcpSelect180PrintjobsRecord(sessionId, request);
        call.enqueue(new Callback<Select180PrintjobsRecord.Response>() {
            @Override
            public void onResponse(Call<Select180PrintjobsRecord.Response> call, Response<Select180PrintjobsRecord.Response> response) {
                Select180PrintjobsRecord.Response body = response.body();
                if (body == null) return;
                if (body.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, body.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else if (body.status == 1) {
                    if (body.list != null && body.list.size() > 0) {
                        Select180PrintjobsRecord.The180PrintJob the180PrintJob = body.list.get(0);
                        String msg = str_kitchen_order + the180PrintJob.kitchen_id;
                        String result = msg;
                        MyToast.showToastInCenter(KitchenManagementActivityNEW.this, result);
                        String strPrintWifi = getString(R.string.wifi_printer_connect_fail);
                        myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, strPrintWifi);
                        operAutoPrintSwitch();
                    }
                }
            }

            @Override
            public void onFailure(Call<Select180PrintjobsRecord.Response> call, Throwable t) {

            }
        });
    }


    /**
     * Reports an error for the current kitchen POS, tagged with app version and release time. The
     * server message is toasted only on status 1.
     */
    private void insertPosError(String rmk, int type) {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
        String appinfo = CommonUtils.getVersionCode(this) + " " + CommonUtils.getRelaseTime();

        InsertPosError.Request request = new InsertPosError.Request();
        request.pos_id = pos_id;
        request.stores_id = stores_id;
        request.userid = userId;
        request.pos_name = pos_name;
        request.appinfo = appinfo;
        request.rmk = rmk;
        request.type = type;

        String str_json = gson.toJson(request);

        Call<BaseResponse> call = mAPIService.insertPosError(sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse body = response.body();
                if (body == null) return;
                if (body.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, body.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else if (body.status == 1) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, body.msg);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }


    /**
     * Flips auto-print. Turning it off also posts message 50 to the handler after 8000 ms. Turning
     * it on posts nothing.
     */
    private void operAutoPrintSwitch() {
        if (switch_auto_print.isChecked()) {
            switch_auto_print.setChecked(false);
            handler.sendEmptyMessageDelayed(50, 8000);
        } else {
            switch_auto_print.setChecked(true);
        }
    }


    /**
     * Rebuilds both lists from the local store. All tracking lists are cleared first, so nothing
     * from the previous pass carries over.
     */
    private void refreshKitchenListNew() {
        al_storeorder_id.clear();
        al_storeorders.clear();
        al_got_kitchenId.clear();
        al_printed_kitchen.clear();
        alPrintedKitchenBeans.clear();

        int stores_id = CommonFileds.currentStore.stores_id;

        kitchenBeans.clear();
        kitchenBeans_uncomplete.clear();
        kitchenBeans_complete.clear();

        kitchenBeans = getLocalKitchBean(stores_id, null, null);

        for (final KitchenBeanNew kitchenBeanNew : kitchenBeans) {
            try {
                // is_complete "2" means complete, and any other value counts as uncomplete. A null
                // is_complete throws here and is caught, so that bean appears in neither list.
                if (kitchenBeanNew.is_complete.equals("2")) {
                    kitchenBeans_complete.add(kitchenBeanNew);
                } else {
                    kitchenBeans_uncomplete.add(kitchenBeanNew);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (kitchenBeans != null && kitchenBeans.size() > 0) {
            // When the debug preference is on, each non-empty reload is dumped to a new file named
            // with the current millisecond time.
            isOpenDebug = LocalPreference.getInstance(this).getBoolean("kitchen_is_open_debug", false);
            if (isOpenDebug) {
                FileUtils.writeTxtToFile(gson.toJson(kitchenBeans), FILEPATH, "kitchenBeans-" + System.currentTimeMillis() + ".txt");
            }
        }

        OrderDateComparator orderDateComparator = new OrderDateComparator();
        // The sorts are guarded so that a sort error still leaves the counts and adapters updated
        // below.
        try {
            Collections.sort(kitchenBeans, orderDateComparator);
            Collections.sort(kitchenBeans_uncomplete, orderDateComparator);
            Collections.sort(kitchenBeans_complete, orderDateComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setLeftBarCount();

        adapter_uncomplete_new.updateData(kitchenBeans_uncomplete);
        adapter_complete_new.updateData(kitchenBeans_complete);
    }

    /**
     * Orders beans by create_date, oldest first. A bean whose date is null compares equal to every
     * other bean, so its place relative to dated beans is not fixed.
     */
    public class OrderDateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            KitchenBeanNew kbn1 = (KitchenBeanNew) o1;
            KitchenBeanNew kbn2 = (KitchenBeanNew) o2;

            if (kbn2.create_date != null && kbn1.create_date != null) {
                return kbn1.create_date.compareTo(kbn2.create_date);
            } else {
                return 0;
            }

        }
    }

    /**
     * Takes an order received over TCP. The bean is reset to not complete, not printed, and tcp.
     * An order that does not belong to this kitchen is answered to the client and not stored.
     */
    public void addTcpKitchenToList(Context context, KitchenBeanNew kitchenBean, String diningType, String uniqueId, String finalWait_num) {
        if (kitchenBean != null) {

            adapter_uncomplete_new.setPrintFailOrder(null);
            adapter_complete_new.setPrintFailOrder(null);

            kitchenBean.is_complete = "0";
            kitchenBean.is_printed = "0";
            kitchenBean.printer_con_type = "tcp";

            if (!CommonUtils.hasKitchenBeanInThisKitchen(context, kitchenBean, diningType)) {
                TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                return;
            }

            boolean result = addKitchenBeanToDB(kitchenBean, kitchenBean.printer_con_type, diningType, uniqueId, finalWait_num);

            // When addKitchenBeanToDB returns true, the list is not redrawn.
            if (result) return;

            int stores_id = CommonFileds.currentStore.stores_id;
            // The caller may be off the main thread, so the redraw is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshKitchenListNew();
                }
            });
        }
    }


    public String str_kitchen_order;

    private String testStr;

    /**
     * Starts a test print. isPrintTest is set before connecting, and the connect passes no order
     * bean.
     */
    public void addPrinterTest(String text) {
        testStr = text;

        if (CommonFileds.isPrintErr) {
            String strPrintErr = getString(R.string.printer_error);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, strPrintErr);
            CommonFileds.isPrintErr = true;
        }

        isPrintTest = true;
        myNewPrinter.connectUSBPrinter(false, null);
    }

    boolean isPrintTest;//是否是打印测试
    public MyNewPrinter myNewPrinter;


    /**
     * Plays the new-order ring unless the "kitchen_order_ring" preference is off; it is on by
     * default. diningType must not be null.
     */
    private void playRing(boolean hasNewOrder, KitchenBeanNew kitchenBean) {
        if (!LocalPreference.getInstance(this).getBoolean("kitchen_order_ring", true))
            return;

        if (MyApplication.getInstance().currentKitchenPos != null) {
            // printerName is overwritten with the current kitchen POS name, and this change stays
            // on the bean.
            kitchenBean.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
        }

        // Fastfood orders are announced by wait number, and other orders by short table number.
        // For example, "Kitchen1,12".
        String content = kitchenBean.diningType.equals("fastfood") ? kitchenBean.printerName + "," + kitchenBean.wait_num : kitchenBean.printerName + "," + kitchenBean.short_table_flag_sn;

        if (hasNewOrder) {
            MyApplication.getInstance().playRing(KitchenManagementActivityNEW.this, "false", CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER, content);
        }
    }


    @Override
    public void decidePrint(boolean result, KitchenBeanNew kitchenBean) {
        if (result) {
            if (isCanPrint()) myNewPrinter.connectUSBPrinter(false, kitchenBean);
        } else sendFlagPrintFailed(getString(R.string.wifi_printer_connect_fail));
    }

    /**
     * Printing needs auto-print switched on and at least one queued order.
     */
    public boolean isCanPrint() {
        return switch_auto_print.isChecked() && needsPrintOrders.size() > 0;
    }
}
