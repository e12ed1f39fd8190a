package com.jalridor.pos.dine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.custom.dialog.UnConfirmedOrderDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.dinebean.ChangeRejectedToUnConfirmed;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.SearchWaiMaiOrderList;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.dine.fragment.TakeoutFragment;
import com.jalridor.pos.manage.bean.GetUserVoucherListRequest;
import com.jalridor.pos.manage.bean.GetUserVoucherListResponse;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.UserVoucher;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for dine-in and takeout orders. It holds the shared API service, the session, the wait
 * dialog and the current member's voucher lists.
 */
public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler{
    private Context context;

    private TextView tv_time;
    private LinearLayout ll;

    public String sessionId;
    public String userId;

    private Gson gson;

    private DineChooseFragment dineChooseFragment;
    public DineFragment dineFragment;
    public TakeoutFragment takeoutFragment;
    public APIService mAPIService;
    public UnConfirmedOrderDialog unConfirmedOrderDialog;

    private static String str_wifi_best;
    private static String str_wifi_good;
    private static String str_wifi_less;
    private static String str_wifi_weak;
    private static String str_wifi_no;

    public DineRecord currentDineRecord;

    private ArrayList<String> myActions = new ArrayList<>();
    //***user voucher lists***
    public ArrayList<UserVoucher> alUserStampa;
    public ArrayList<UserVoucher> alUserTickets;
    public ArrayList<UserVoucher> alUserCoupon;
    public ArrayList<UserVoucher> alUserCard;
    public String str_ask_fail;
    public String str_bad_net;
    public WaitDialog waitDialog;

    private void updateRecordAddress(final DineRecord _record, final String _address){
        waitDialog.showDialog(null, false);
        // Copies every field from the current record so that the edit changes only the address.
        // Remark is sent only when present.
        EditTable.EditTableRequest request = new EditTable.EditTableRequest();
        request.people = _record.people;
        if(_record.remark != null){
            request.remark = CommonUtils.getSpecBlankStr(_record.remark);
        }
        request.table_id = _record.table_id;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.table_flag = _record.table_flag;
        request.user_name = _record.user_name;
        request.phone = _record.phone;
        request.address = _address;
        request.eamil = _record.eamil;
        request.meal_pick_up_time = _record.meal_pick_up_time;
        request.sub_type = -1;

        mAPIService.editTable(sessionId, request).enqueue(new retrofit2.Callback<EditTable.EditTableResponse>() {
            @Override
            public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                waitDialog.dismiss();
                if(response != null){
                    EditTable.EditTableResponse quRes = response.body();
                    if(quRes != null){
                        // Status -5 means the session is no longer valid: the server message is
                        // shown and the user is sent to log in again.
                        if (quRes.status == -5) {
                            MyToast.showToastInCenter(context, quRes.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else if (quRes.status == 1) {
                            // The local record takes the new address only after the server accepts
                            // it, so a failed edit leaves the record as the server has it.
                            EditTable.clearEditTableFather();
                            _record.address = _address;
                            // Refreshes whichever view holds the record. An open unconfirmed-order
                            // dialog takes priority over a visible takeout fragment, and if
                            // neither is shown only the record object is changed.
                            if(unConfirmedOrderDialog.isShowing()){
                                unConfirmedOrderDialog.updateItem(_record);
                            }else if(takeoutFragment != null && takeoutFragment.isVisible()){
                                takeoutFragment.updateItem(_record);
                            }
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + quRes.msg);
                        }
                    }else{
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                    }
                }else{
                    MyToast.showToastInCenter(context, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    private void changeRejectedToUnConfirmed(final DineRecord _dineRecord){
        // The network check runs before the null check, so with no connection the user sees the
        // bad-network toast even when no record was passed.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        if(_dineRecord == null){
            return;
        }
        waitDialog.showDialog(null, false);
        ChangeRejectedToUnConfirmed.ChangeRequest request = new ChangeRejectedToUnConfirmed.ChangeRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.order_id = _dineRecord.order_id;

        mAPIService.changeRejectedToUnConfirmed(sessionId,request).enqueue(new retrofit2.Callback<ChangeRejectedToUnConfirmed.ChangeResponse>() {
            @Override
            public void onResponse(Call<ChangeRejectedToUnConfirmed.ChangeResponse> call, retrofit2.Response<ChangeRejectedToUnConfirmed.ChangeResponse> response) {
                waitDialog.dismiss();
                if(response != null){
                    ChangeRejectedToUnConfirmed.ChangeResponse quRes = response.body();
                    if(quRes != null){
                        if (quRes.status == -5) {
                            MyToast.showToastInCenter(context, quRes.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else if (quRes.status == 1) {
                            // Compares by reference, so the status is changed only when the object
                            // passed in is the exact instance the dine fragment currently shows.
                            // An equal copy of the same order will not update the receipt button.
                            if(_dineRecord == dineFragment.currentDineBean.currentDineRecord){
                                dineFragment.currentDineBean.currentDineRecord.status = 6;
                                setReceiptBtStatus();
                            }
                            MyToast.showToastInCenter(context, "" + quRes.msg);
                            if(CommonFileds.dineChooseFragment != null){
                                CommonFileds.dineChooseFragment.doneCartDetails();
                            }
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + quRes.msg);
                        }
                    }else{
                        // An empty body with HTTP 404 means the endpoint was not found, which gets
                        // its own message instead of the generic failure.
                        if(response.code() == 404){
                            CommonUtils.toastNotFountApiMsg(context, call);
                        }else{
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                        }
                    }
                }else{
                    MyToast.showToastInCenter(context, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<ChangeRejectedToUnConfirmed.ChangeResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    public void setTvTime(){
        // The time is read when the method is called. posting hands the text update to the view's
        // UI thread, so this can be called from any thread. It does nothing before tv_time exists.
        final String current_time = CommonUtils.getCurrentTime("HH:mm");
        if(tv_time != null){
            tv_time.post(new Runnable() {
                @Override
                public void run() {
                    tv_time.setText(current_time);
                }
            });
        }
    }

    public void getVoucherList(int _memappid){
        resetAll();
        // Sends one request for each voucher type, 1 to 4. Responses arrive asynchronously in any
        // order, and each appends to its own list. The lists are cleared first so a repeated
        // lookup does not stack onto the previous member's vouchers.
        for(int i=1;i<5;i++){
            getUserVoucherList(_memappid, i);
        }
    }

    public void getUserVoucherList(int _memappid, final int _vt){
        GetUserVoucherListRequest quReq = new GetUserVoucherListRequest();
        quReq.userid = userId;
        quReq.stores_id = CommonFileds.currentStore.stores_id;
        quReq.memappid = _memappid;
        quReq.voucher_type = _vt;
        gson.toJson(quReq);

        mAPIService.getUserVoucherList(sessionId,quReq).enqueue(new retrofit2.Callback<GetUserVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetUserVoucherListResponse> call, retrofit2.Response<GetUserVoucherListResponse> response) {
                if(response.isSuccessful()){
                    GetUserVoucherListResponse quRes = response.body();
                    // Only status 1 with a non-null list fills a voucher list. Any other status,
                    // an HTTP error or a network failure leaves that type empty without telling
                    // the user.
                    if (quRes != null && quRes.status != -5 && quRes.status != -1 && quRes.status == 1
                            && quRes.voucher_list != null) {
                        setUserVouchersItems(_vt, quRes.voucher_list);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserVoucherListResponse> call, Throwable t) {
            }
        });
    }

    private void setUserVouchersItems(int _vt, ArrayList<UserVoucher> _alQuponItems){
        // Types outside 1 to 4 are dropped.
        switch (_vt){
            case 1:
                getString(R.string.str_printing);
                alUserStampa.addAll(_alQuponItems);
                break;
            case 2:
                getString(R.string.str_tickets);
                alUserTickets.addAll(_alQuponItems);
                break;
            case 3:
                getString(R.string.str_coupon);
                alUserCoupon.addAll(_alQuponItems);
                break;
            case 4:
                getString(R.string.str_shopping_card);
                alUserCard.addAll(_alQuponItems);
                break;
        }

    }

    private void resetAll() {
        alUserStampa.clear();
        alUserTickets.clear();
        alUserCoupon.clear();
        alUserCard.clear();
    }

    private void getDineRecordFromOrderList(OrderHistoryResponse.OrderBean _order) {
        // Without a connection this returns without sending a request or showing a message.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2 quReq = new SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2();
        // Asks for one row starting at 0, so only the first order matching this serial number is
        // opened.
        quReq.table_flag_sn = PrintUtils.getNeedSN(_order);
        quReq.soso_type = 2;
        quReq.firstRow = 0;
        quReq.listRows = 1;
        quReq.userid = userId;
        quReq.stores_id = CommonFileds.currentStore.stores_id;

        mAPIService.tangshi_search_list2(sessionId, quReq).enqueue(new retrofit2.Callback<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse>() {
            @Override
            public void onResponse(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, retrofit2.Response<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> response) {
                waitDialog.dismiss();
                if(response != null){
                    SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse quRes = response.body();
                    if(quRes != null){
                        // An empty result list opens nothing.
                        if(quRes.list != null && quRes.list.size() > 0){
                            clickTakeOutOrder(null, quRes.list.get(0));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Throwable t) {
                waitDialog.dismiss();
            }
        });
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

    }

    /**
     * Updates the connection indicator views whenever a listed network broadcast arrives.
     */
    public static class NetworkBroadcastReceiver extends BroadcastReceiver {

        private LinearLayout ll;
        private TextView tv;
        private TextView tv1;
        private ArrayList<String> myActions;
        private ImageView iv;
        private String wifi_signal_c;

        private String str_wifi_signal;
        private String str_go_connect_wifi;
        private String str_ethernet;

        /**
         * Reads the label strings once, when the receiver is built, and binds the shared network
         * helper to this context before any broadcast is handled.
         */
        public NetworkBroadcastReceiver(Context context, TextView _tv1, TextView _tv, ImageView _iv, LinearLayout _ll, ArrayList<String> _myActions) {
            this.ll = _ll;
            this.tv = _tv;
            this.iv = _iv;
            this.tv1 = _tv1;
            this.myActions = _myActions;

            str_wifi_signal = context.getString(R.string.str_wifi_signal);
            str_go_connect_wifi = context.getString(R.string.str_go_connect_wifi);
            str_ethernet = context.getString(R.string.str_ethernet);

            NetUtils.NetworkInformation.sharedManager().setContext(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the intent actions in the shared myActions list; any other broadcast is
            // ignored.
            if(myActions.contains(intent.getAction())){
                String api = NetUtils.NetworkInformation.sharedManager().getNetworkType();
                if ("WIFI".equals(api)) {
                    int wi = NetUtils.NetworkInformation.sharedManager().getWifiSignalStrength();
                    // RSSI bands in dBm, checked from strongest down: -50 to -1 is best (wifi4),
                    // -70 to -51 good, -80 to -71 less, -100 to -81 weak. For example, -65 falls
                    // in the second band and shows wifi3. A reading of 0 or higher, or below -100,
                    // matches no band and leaves the previous label and icon in place.
                    if (wi < 0 && wi >= -50) {
                        wifi_signal_c = str_wifi_best;
                        iv.setImageResource(R.drawable.wifi4);
                    } else if (wi < -50 && wi >= -70) {
                        wifi_signal_c = str_wifi_good;
                        iv.setImageResource(R.drawable.wifi3);
                    } else if (wi < -70 && wi >= -80) {
                        wifi_signal_c = str_wifi_less;
                        iv.setImageResource(R.drawable.wifi2);
                    } else if (wi < -80 && wi >= -100) {
                        wifi_signal_c = str_wifi_weak;
                        iv.setImageResource(R.drawable.wifi1);
                    }

                    // No signal band matched: the Wi-Fi row and icon are hidden, the raw reading
                    // is shown, and tv1 blinks as a warning.
                    if(wifi_signal_c == null){
                        ll.setVisibility(View.GONE);
                        tv.setText(str_wifi_signal + "\uff1a" + wi);
                        iv.setVisibility(View.GONE);
                        tv1.setVisibility(View.VISIBLE);
                        CommonUtils.BlinkViewAnimation(context, tv1, true);
                    }else{
                        ll.setVisibility(View.VISIBLE);
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String wifiName = (wifiInfo!=null)?wifiInfo.getSSID():null;
                        String wifiN = null;
                        if ( wifiName!=null && wifiName.contains( "" ) )
                        {
                            // Android reports a UTF-8 SSID wrapped in double quotes, so they are
                            // stripped before display and before the lowercase check.
                            wifiName = wifiName.replace( "\"", "" );
                            wifiN = wifiName.toLowerCase();
                        }

                        // Hides the name when the SSID cannot be read, for example Android's
                        // "<unknown ssid>" placeholder.
                        if(wifiN != null && !wifiN.contains("unknown")){
                            tv.setVisibility(View.VISIBLE);
                        }else{
                            tv.setVisibility(View.GONE);
                        }
                        tv1.setVisibility(View.GONE);
                        tv.setText(wifiName);
                        iv.setVisibility(View.VISIBLE);
                        CommonUtils.BlinkViewAnimation(context, tv1, false);
                    }
                } else if ("ETHERNET".equals(api)) {
                    ll.setVisibility(View.VISIBLE);
                    tv.setText(str_ethernet);

                    tv1.setVisibility(View.GONE);
                    CommonUtils.BlinkViewAnimation(context, tv1, false);
                } else {
                    // Any other network type is treated as disconnected: it prompts the user to
                    // connect to Wi-Fi and makes tv1 blink.
                    ll.setVisibility(View.GONE);
                    tv.setText(str_go_connect_wifi);
                    wifi_signal_c = str_wifi_no;

                    tv1.setVisibility(View.VISIBLE);
                    CommonUtils.BlinkViewAnimation(context, tv1, true);
                }
            }
        }
    }

    public class TempBean{
        public int categoryId;
        public int index;
    }

    public enum TO {
        SELECT_MEMBER_ACTIVITY,
        SCAN_COUPON_DIALOG,
    }

    public enum OrderType{
        ORDER_TAGNSHI,
        ORDER_WAIMAI,
        ORDER_WAIMAI_MANAGE,
        ORDER_OFF_STAGE,
    }
}
