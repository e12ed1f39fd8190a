package com.jalridor.pos.dine;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.dine.fragment.OffStageFragment;
import com.jalridor.pos.dine.fragment.TakeoutFragment;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.GoodsPriceResponse;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.PrintjobsGoodsDetail;
import com.jalridor.pos.manage.bean.SetGoodsPrice;
import com.jalridor.pos.manage.bean.SetMemberRequest;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.print.PrinterNowInfo;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import retrofit2.Call;
import retrofit2.Response;

public class DineActivity extends BaseActivity implements View.OnClickListener,Thread.UncaughtExceptionHandler {

    public SessionManager sessionManager;
    //用来拼接扫描枪抛出的字符串
    public StringBuffer buffer;
    private String newPrintMsg;
    public Object printKitchenFragment;
    Handler scanerHandler;
    ExecutorService cachedThreadPool;
    private String str_buyer_vip_name;
    private Context context;

    public WaitDialog waitDialog;
    private Gson gson;
    public String userId,sessionId;
    public DineRecord currentDineRecord;
    private String str_network_connection,str_order_mark,str_is_split_order,str_scale;
    public String str_cashier,str_wait_num,str_pos,str_remarks,str_split_order, str_takeout, str_for_here;
    public String str_pay_time,strReprint;
    private String str_order_kitchen,str_other_kitchen,str_kitchen_lock_tip,str_kitchen_lock_will,str_kitchen_unlock_will,str_kitchen_menu,str_kitchen_follow,str_follow;
    public DineFragment dineFragment;
    public OffStageFragment offStageFragment;
    public TakeoutFragment takeoutFragment;

    public String str_no_data,str_bad_net,str_ask_fail, str_start_recognition, str_device_not_found;
    private String str_kitchen_order;
    public boolean forbidBack;

    public APIService mAPIService;
    public ArrayList<SetGoodsPrice.CartGoodsPrice> alCartGoodsPrice;

    public MyPrinter myPrinter;

    private DineChooseFragment dineChooseFragment;

    long askTime;

    /**
     * Refreshes the table data behind the current screen, but never while an order is being taken
     * (DineChooseFragment), paid (DinePayFragment) or while the table dialog is open.
     */
    private void regetTables(){
        boolean canGetTable = true;
        if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment != null) {
            if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment){
                canGetTable = false;
            }else if (dineFragment.currentDineBean.lastFragment instanceof DinePayFragment){
                canGetTable = false;
            }
        }
        if (canGetTable && dineFragment.dineTableDialog.isShowing()) {
            canGetTable = false;
        }
        //如果不是在点单,支付页面,去查表
        if (canGetTable){
            // Which refresh runs depends on the last shown fragment: dine-in tables, takeout or
            // off-stage.
            if (dineFragment != null && dineFragment.currentDineBean.lastFragment instanceof DineFragment){
                dineFragment.reGetTableFlagList(10);
            }else if (takeoutFragment != null && dineFragment.currentDineBean.lastFragment instanceof TakeoutFragment) {
                takeoutFragment.judgeIsNeedaAskData();
            }else if (offStageFragment != null && dineFragment.currentDineBean.lastFragment instanceof OffStageFragment) {
                offStageFragment.judgeIsNeedaAskData();
            }
        }
    }

    /**
     * Sends the chosen member for the current table; a null member sends memappid 0. The time
     * argument must equal askTime when the reply arrives, otherwise the reply is ignored as stale.
     */
    public void setMember(final long time,final MemberResponse.MemberBean member){
        if (!CommonUtils.isNetworkConnected(context)){
            MyToast.showToastInCenter(context,str_bad_net);
            return;
        }
        SetMemberRequest request = new SetMemberRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = dineFragment.currentDineBean.currentDineRecord.table_flag;
        request.memappid = 0;
        if (member != null){
            request.memappid = member.memappid;
        }
/*
        提交服务器,通知改变会员
*/
        gson.toJson(request);
        mAPIService.setMember(sessionId,request).enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                waitDialog.dismiss();

                // The wait dialog is dismissed before this check, so a stale reply still closes it
                // but changes nothing else.
                if (time != askTime){
                    return;
                }
                if (response != null ) {
                    BaseResponse result = response.body();
                    if (result != null) {
                        // Status -5 forces a new login; only status 1 updates the local member
                        // and, for a scanned member, continues in the choose screen.
                        if (result.status == -5){
                            MyToast.showToastInCenter(context,result.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else{
                            MyToast.showToastInCenter(context,result.msg);
                            if (result.status == 1){
/*
                            成功,更新类内的会员,更新界面
*/
                                doUpdateMember(member);
                                if (member != null && member.isScanMember){
                                    CommonFileds.dineChooseFragment.doOpenSelectMemberWithSn();
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context,str_ask_fail + "\n" + t.getMessage());

            }
        });

    }

    /**
     * Sends every price change queued by addCartGoodsPriceToArrayList in one request. With an
     * empty queue no request is made.
     */
    public void setGoodsPrice(){
        if (!CommonUtils.isNetworkConnected(context)){
            MyToast.showToastInCenter(context,str_bad_net);
            return;
        }
        SetGoodsPrice request = new SetGoodsPrice();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = dineFragment.currentDineBean.currentDineRecord.table_flag;
        if (alCartGoodsPrice.size() == 0){
            return;
        }
        request.cart_id_arr = alCartGoodsPrice;
/*
        提交服务器,通知改变商品价格
*/
        gson.toJson(request);
        mAPIService.setGoodsPrice(sessionId,request).enqueue(new retrofit2.Callback<GoodsPriceResponse>() {
            @Override
            public void onResponse(Call<GoodsPriceResponse> call, Response<GoodsPriceResponse> response) {
                waitDialog.dismiss();
                // The queue is emptied on every reply and on failure, so each queued price is sent
                // at most once and is not retried.
                alCartGoodsPrice.clear();

                if (response != null ) {
                    GoodsPriceResponse result = response.body();
                    if (result != null) {

                        if (result.status == -5){
                            MyToast.showToastInCenter(context,result.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else{
                            // Status 1 and 2 both refresh the cart in the choose and pay screens;
                            // the server message is shown for any status other than -5.
                            if (result.status == 1 || result.status == 2){
/*
                            成功,更新界面
*/


                                if (dineFragment != null
                                        && dineFragment.currentDineBean != null
                                        && dineFragment.currentDineBean.currentRecord != null){
                                    //更新界面
                                    if (dineFragment.currentDineBean.currentRecord.chooseFragment != null){
                                        dineFragment.currentDineBean.currentRecord.chooseFragment.addCouponSuccess(result.card_price_all,result.card_arr);
                                        dineFragment.currentDineBean.currentRecord.chooseFragment.updateShoppingCartMsg(false);
                                    }
                                    //更新界面
                                    if (dineFragment.currentDineBean.currentRecord.payFragment != null){
                                        dineFragment.currentDineBean.currentRecord.payFragment.updateShoppingCartMsg(false);
                                    }
                                }
                            }

                            MyToast.showToastInCenter(context,result.msg);
                            if (result.status == 1){

/*
                            成功
*/
                                Log.e("setGoodsPrice","success");

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GoodsPriceResponse> call, Throwable t) {
                waitDialog.dismiss();
                alCartGoodsPrice.clear();
                MyToast.showToastInCenter(context,str_ask_fail + "\n" + t.getMessage());

            }
        });

    }

    /**
     * Asks the server for print job goods by pos_id. Without a network it returns with no message,
     * and only status -5 (re-login) has an effect.
     */
    public void printjobGoodsDetail(int pos_id){
        if (!CommonUtils.isNetworkConnected(context)){
            return;
        }
        PrintjobsGoodsDetail.Request request = new PrintjobsGoodsDetail.Request();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_id = pos_id;
        mAPIService.tcpPrintjobsGoodsDetail(sessionId,request).enqueue(new retrofit2.Callback<PrintjobsGoodsDetail.Response>() {
            @Override
            public void onResponse(Call<PrintjobsGoodsDetail.Response> call, Response<PrintjobsGoodsDetail.Response> response) {
                if (response != null && response.body() != null) {
                    PrintjobsGoodsDetail.Response result = response.body();
                    if (result.status == -5){
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(context,result.msg);
                        CommonUtils.reLogin(DineActivity.this);
                    }else {
                        if (result.status == 1){
                        }else{
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PrintjobsGoodsDetail.Response> call, Throwable t) {

            }
        });

    }

    /**
     * Queues a price for one cart line; the queue is sent and cleared by setGoodsPrice.
     */
    public void addCartGoodsPriceToArrayList(int cartId, double price){
        SetGoodsPrice.CartGoodsPrice cartGoodsPrice = new SetGoodsPrice.CartGoodsPrice(cartId,price);
        alCartGoodsPrice.add(cartGoodsPrice);
    }


    /**
     * Adds the follow printer to the active list only when a printer with printer_id equal to
     * follow.pos_id is known locally and not yet active. Its TCP address and port are taken from
     * follow only at that point.
     */
    public void addFollow(TableBean.Follow follow){
        if (follow != null){
            //本地有这个返单机,添加到返单打印机列表中
            StoreBean.PrinterMsg dPrinter = null;
            for (StoreBean.PrinterMsg info:CommonFileds.currentStore.followMsgsAll){
                if (info != null && info.printer_id == follow.pos_id){
                    dPrinter = info;
                    break;
                }
            }
            if (dPrinter != null && !CommonFileds.currentStore.followMsgs.contains(dPrinter)){
                dPrinter.tcp_ip = follow.tcp_ipaddr;
                dPrinter.tcp_port = follow.tcp_ipport;
                CommonFileds.currentStore.followMsgs.add(dPrinter);
            }
        }

    }

    boolean mCaps;

//首先判断输入是否从扫描枪
    public boolean isInputFromScanner(Context context ,KeyEvent event) {
        InputDevice inputDevice = event.getDevice();

        if (inputDevice == null) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
            return false;
        }

        // Exact comparison of the whole source mask: a device with 769 plus any other source bit
        // still counts as scanner input.
        if (event.getDevice().getSources() == 769) {
            return false;
        }

        // Scanner input is assumed whenever the configuration reports a keyboard of any known
        // type.
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_UNDEFINED;
    }

//分析扫码枪抛出的事件
    public boolean analysisKeyEvent(KeyEvent event) {
        //强制关闭软键盘
        CommonUtils.closeSoftKeyboard(DineActivity.this);
        //限制与更改软键盘弹出
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        int keyCode = event.getKeyCode();

        // Runs for both down and up events so the shift state is right before the next character
        // is decoded.
        checkLetterStatus(event);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            char aChar = getInputCode(event);

            if (aChar != 0) {
                buffer.append(aChar);
            }

            if (keyCode == KeyEvent.KEYCODE_TAB) {

                // Removing first leaves at most one pending finish run, so a scan is handled once.
                scanerHandler.removeCallbacks(mScanningFishedRunnable);
                scanerHandler.post(mScanningFishedRunnable);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//弹出软键盘

                return true;

            }else if (keyCode == KeyEvent.KEYCODE_BACK){
                // Phones have their own back handling; on a pad, back does nothing while the table
                // screen is shown.
                if (!CommonFileds.isPad){
                    //mobile 单独处理
                    mobileBack();
                }else{
                    if (!(dineFragment.currentDineBean.lastFragment instanceof DineFragment)){
                        back();
                        // A pending partial scan is dropped when leaving the screen.
                        buffer.setLength(0);
                    }
                }

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//弹出软键盘

                return true;
            }
            //delay to scan...
            scanerHandler.removeCallbacks(mScanningFishedRunnable);
            scanerHandler.postDelayed(mScanningFishedRunnable, 500L);

        }

        return false;
    }

    /**
     * On phones, back first closes the right-hand panel where one is open (hidden panel on the
     * table screen, visible panel in the choose screen) before leaving the screen.
     */
    private void mobileBack(){
        //mobile 才用分别处理
        if (dineFragment.currentDineBean.lastFragment instanceof DineFragment){
            if (dineFragment.ll_right.getVisibility() == View.GONE){
                dineFragment.mobileVerticalBack();
            }
        }else if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment){
            DineChooseFragment chooseFragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
            if (chooseFragment.ll_right.getVisibility() == View.VISIBLE){
                chooseFragment.mobileVerticalBack();
            }else{
                back();
                buffer.setLength(0);
            }
        }else{
            back();
            buffer.setLength(0);
        }
    }

    /**
     * Shift down sets capitals, shift up clears them; other keys leave the state unchanged.
     */
    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mCaps = true;
            } else {
                mCaps = false;
            }
        }
    }
    private char getInputCode(KeyEvent event) {
        char aChar;
        int keyCode = event.getKeyCode();

        if (keyCode >= KeyEvent.KEYCODE_A
                && keyCode <= KeyEvent.KEYCODE_Z) {
            // Letters follow the shift state: KEYCODE_A + 2 gives 'c', or 'C' with shift held.
            aChar = (char) ((mCaps ? 'A' : 'a')
                    + (keyCode - KeyEvent.KEYCODE_A));
            return aChar;

        } else if (keyCode >= KeyEvent.KEYCODE_0
                && keyCode <= KeyEvent.KEYCODE_9) {
            aChar = (char) ('0' + (keyCode - KeyEvent.KEYCODE_0));
            return aChar;

        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

            // Enter yields 0, which analysisKeyEvent never appends to buffer.
            return 0;

        } else {
            // Other keys use the device key map and may also give 0, which is not appended.
            return (char) event.getUnicodeChar();
        }
    }

    //扫描枪输入结束后的处理
    Runnable mScanningFishedRunnable;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While forbidBack is set the back key is consumed and the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (forbidBack) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getString(){
        str_bad_net = context.getString(R.string.str_bad_net);
        str_no_data = context.getString(R.string.str_no_data);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_wait_num = context.getString(R.string.str_wait_num);
        str_order_mark = context.getString(R.string.str_order_mark1);
        str_cashier = context.getString(R.string.str_cashier) + "\uff1a";
        str_pos = context.getString(R.string.str_pos) + "\uff1a";
        str_buyer_vip_name = context.getString(R.string.str_member_name) + "\uff1a";
        str_pay_time = context.getString(R.string.str_pay_time);
        strReprint = context.getString(R.string.strReprint);
        str_order_kitchen = context.getString(R.string.str_order_kitchen);
        str_other_kitchen = context.getString(R.string.str_other_kitchen);
        str_kitchen_lock_tip = context.getString(R.string.str_kitchen_lock_tip);
        str_kitchen_lock_will = context.getString(R.string.str_kitchen_lock_will);
        str_kitchen_unlock_will = context.getString(R.string.str_kitchen_unlock_will);
        str_network_connection = context.getString(R.string.con_type) + "\uff1a";
        str_kitchen_menu = context.getString(R.string.str_kitchen_menu);
        str_kitchen_follow = context.getString(R.string.str_kitchen_follow);
        str_follow = context.getString(R.string.str_follow);
        str_remarks = context.getString(R.string.str_remarks);
        str_scale = context.getString(R.string.str_scale);
        str_takeout = context.getString(R.string.str_takeout);
        str_for_here = context.getString(R.string.str_for_here);
        str_kitchen_order = context.getString(R.string.str_kitchen_order);
        str_start_recognition = context.getString(R.string.str_start_recognition);
        str_device_not_found = context.getString(R.string.str_device_not_found);
        str_is_split_order = context.getString(R.string.str_is_split_order);
        str_split_order = context.getString(R.string.str_split_order);
    }

    boolean needBlank;
    boolean lowCost;

    /**
     * Builds kitchen tickets and prints them on cachedThreadPool. Fast-food orders with no
     * kitchen_id and no wait number (null or "0") are not printed here; they go to the choose
     * fragment to fetch a wait number first, and only when printKitchenFragment is a
     * DineChooseFragment.
     */
    public void toPrint(final boolean isLocalPrinter , final KitchenBeanNew printOrderBean){
        // Both print options default to true when never set.
        needBlank = LocalPreference.getInstance(context).getBoolean("kitchen_space",true);
        lowCost = LocalPreference.getInstance(context).getBoolean("kitchen_lowcost",true);
        if (printOrderBean == null){
            return;
        }
        if (printOrderBean.diningType.equals("fastfood") && printOrderBean.kitchen_id == null && (printOrderBean.wait_num == null || printOrderBean.wait_num.trim().equals("0"))){
            if (printKitchenFragment instanceof DineChooseFragment){
                dineChooseFragment = (DineChooseFragment) this.printKitchenFragment;
                dineChooseFragment.getWaitnumByStoreorderid(printOrderBean,isLocalPrinter);
            }
        }else{
            //检查打印机状态
            int statusCode = PrinterNowInfo.getInstance(context).statusCode;
            if (statusCode == PrinterNowInfo.PRINTER_CODE.NO_PRINTER.getValue()){
                return;
            }
            if (statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_WIFI.getValue()){
                return;
            }
            if (statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_STATUS.getValue()){
                return;
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setNeedLength(printOrderBean);
                    // Splits into one ticket per item only when there are at least two items,
                    // split_print is set and page_num is null or 0. A single item, or a ticket
                    // already carrying a page number, prints whole.
                    if (printOrderBean!= null && printOrderBean.list != null && printOrderBean.list.size() > 1  && printOrderBean.split_print
                                && (printOrderBean.page_num == null || printOrderBean.page_num.equals(0))){
                        //只有多种类才需要分单打印处理
                        String tempOrderOriginOrderStr = null;
                        try {
                            // The order is serialised once and parsed again per item, so each
                            // ticket is a separate bean and changing its list or cartstatus_id
                            // leaves printOrderBean unchanged.
                            tempOrderOriginOrderStr = gson.toJson(printOrderBean);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        for (KitchenGoodsNew kgn: printOrderBean.list){
                        /*
                        为每一个商品添加一份单,打印机打印
                         */
                            KitchenBeanNew itemBean = gson.fromJson(tempOrderOriginOrderStr,KitchenBeanNew.class);
                            itemBean.printOrderBean = printOrderBean;
                            // Page counter per ticket: with 3 items the tickets read "1/3", "2/3"
                            // and "3/3".
                            itemBean.cur = printOrderBean.list.indexOf(kgn) + 1;
                            itemBean.max = printOrderBean.list.size();
                            itemBean.indexStr = itemBean.cur + "/"+ itemBean.max;
                            //重写list,只放一个商品
                            itemBean.list = new ArrayList<KitchenGoodsNew>();
                            itemBean.list.add(kgn);
                            //使用该商品的状态
                            itemBean.cartstatus_id = kgn.cartstatus_id;
                            //新的识别打印内容
                            if (printOrderBean.diningType.equals("fastfood")){
                                // newPrintMsg is one shared field written from the worker thread;
                                // it holds the value for the ticket being built when printNow is
                                // called.
                                newPrintMsg =  itemBean.parent_order_sn + "/" + kgn.goods_id + "/" + printOrderBean.list.indexOf(kgn);
                            }else{
                                newPrintMsg =  itemBean.transfer_kitchen_order + "/" + kgn.goods_id + "/" + printOrderBean.list.indexOf(kgn);
                            }
                            //区分外卖类型
                            printNow(itemBean,isLocalPrinter);
                        }
                    }else{
                        //新的识别打印内容
                        if (printOrderBean.diningType.equals("fastfood")){
                            newPrintMsg =  printOrderBean.parent_order_sn;
                        }else{
                            newPrintMsg =  printOrderBean.transfer_kitchen_order;

                        }
                        //区分外卖类型
                        printNow(printOrderBean,isLocalPrinter);
                    }
                }
            };
            cachedThreadPool.execute(runnable);
        }
    }

    //按就餐类型打印
    private void printNow(KitchenBeanNew printOrderBean, boolean isLocalPrinter){
        // Only non-local printing goes through here; with isLocalPrinter true nothing is printed.
        if (!isLocalPrinter){
            String printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
            // An "80" front paper setting resets the printer before each ticket.
            if (printpaper != null && printpaper.equals("80")){
                myPrinter.printerReset();
            }
            if (printOrderBean != null){
                if (printOrderBean.diningType == null){
                    // A missing dining type is treated as fast food; types other than fastfood,
                    // takeout and eatin are not printed.
                    printOrderBean.diningType = "fastfood";
                }
                if (printOrderBean.diningType.equals("fastfood")){
                    printFastfood(printOrderBean);
                }else if (printOrderBean.diningType.equals("takeout")){
                    printTakeout(printOrderBean);
                }else if (printOrderBean.diningType.equals("eatin")){
                    printDine(printOrderBean);
                }
            }
        }
    }

}
