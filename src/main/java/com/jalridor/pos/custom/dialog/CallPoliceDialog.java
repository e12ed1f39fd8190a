/*
 * Shows error records (GetQRFlagList.RerrorPrinterMsg) in a centred popup and lets staff reload
 * them from the server. showDialog and updateData refill the shared list that the adapter draws
 * from. A pull-down refresh or a tap on the message text runs getOrders, which posts to
 * getQRFlaglistNum with the session and user ids read in the constructor. A successful reply
 * updates the host DineActivity first and then this dialog, and every reply or failure posts
 * handler message 1 to end the refresh animation. The dialog builds its own OkHttp client, so
 * dismiss can cancel this dialog's requests through that client's dispatcher.
 */
package com.jalridor.pos.custom.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.CallPoliceAdapter;
import com.jalridor.pos.dine.dinebean.GetQRFlagList;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CallPoliceDialog extends MyDialog {

    private TextView tv_title;
    private ImageView iv_close;
    private TextView tv_msg;
    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;

    /**
     * Typed as DineActivity rather than Context because a successful load calls its
     * updateUnConfirmedCount and setErrorList.
     */
    private DineActivity context;

    /**
     * Dispatcher of the client built in initService; this client is created per dialog, so
     * cancelAll in dismiss touches only calls made from here.
     */
    private Dispatcher dispatcher;
    private APIService mAPIService;

    private String str_bad_net;
    private String str_ask_fail;
    private String str_no_data;
    private String str_click_refresh;
    private String str_order_count;
    private String str_for_here;
    /**
     * Read once in the constructor and sent with every getOrders request.
     */
    private String sessionId,userId;
    private String str_call_msg;

    private CallPoliceAdapter orderAdapter;

    /**
     * Backing list handed to the adapter in initView; showDialog and updateData clear and refill
     * it in place and then notify the adapter, so the adapter keeps the same list object.
     */
    List<GetQRFlagList.RerrorPrinterMsg> list = new ArrayList<>();

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.iv_close:

                    CallPoliceDialog.this.dismiss();
                    break;
                // The message text is what shows when the list is empty or a load failed, so
                // tapping it retries the load.
                case R.id.tv_msg:

                    askData();
                    break;
            }
        }
    };

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {

            // With no network a toast is shown and message 1 is posted after
            // CommonFileds.MESSAGE_DELAYED_TIME, so the pull-down spinner still closes instead of
            // hanging.
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }

            getOrders();
        }

        @Override
        public void onLoadMore(boolean isSilence) {

            // No paging is done; the load-more gesture is closed at once through the same handler
            // message.
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog;
     * message 1 is the only code it acts on, stopping the refresh and resetting the footer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                xRefreshView.stopRefresh();
                clearFooter();
            }
        }
    };

    public CallPoliceDialog(DineActivity context) {
        super(context);

        this.context = context;

        Resources rs = context.getResources();
        str_bad_net = rs.getString(R.string.str_bad_net);
        str_ask_fail = rs.getString(R.string.str_ask_fail);
        str_no_data = rs.getString(R.string.str_no_data);
        str_click_refresh = rs.getString(R.string.str_click_refresh);
        str_order_count = rs.getString(R.string.str_order_count) + "：";
        str_for_here = rs.getString(R.string.str_for_here) + " ";

        str_call_msg = rs.getString(R.string.str_call_msg);

        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        // The Retrofit service is built here, before onCreate, so it already exists for any later
        // refresh or retry.
        initService();
    }

    private void initService() {

        // Each of the read, connect and write phases may wait up to three minutes, so a slow
        // server keeps the spinner running that long before onFailure fires.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.MINUTES)
                .connectTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        dispatcher = okHttpClient.dispatcher();

        mAPIService = retrofit.create(APIService.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_police);

        initView();

        // onCreate runs on the first show(), so views, listeners and window size are set up once
        // per dialog instance.
        setWindow();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        xRefreshView.setMoveForHorizontal(true);
        // Pull-up loading is switched on, but onLoadMore only stops it again, so the footer never
        // loads more rows.
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);

        orderAdapter = new CallPoliceAdapter(context, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(orderAdapter);

        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        setOnClickListener(iv_close);
        setOnClickListener(tv_msg);
    }

    private void setOnClickListener(View view) {

        view.setClickable(true);
        view.setOnClickListener(onClickListener);
    }


    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();

        // The footer is reset only when it is the library's XRefreshViewFooter; any other footer
        // view is left as it is.
        if (footerView != null && footerView instanceof XRefreshViewFooter) {

            ((XRefreshViewFooter) footerView).clearFooter();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (orderAdapter != null) {
            // Hands null to the adapter's updateData on close. Pending calls are then cancelled; a
            // cancelled call still reaches onFailure, which posts message 1 and returns because
            // the dialog is no longer showing.
            orderAdapter.updateData(null);
        }

        if (dispatcher != null) {
            dispatcher.cancelAll();
        }
    }

    private void askData() {

        // Both views are hidden first, so nothing stale stays visible while the request is in
        // flight.
        tv_msg.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);

        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            showMsg(str_bad_net + "\n\n" + str_click_refresh);
            return;
        }

        getOrders();
    }

    private void getOrders() {
        {
            final GetQRFlagList.GetQRFlagListRequest params = new GetQRFlagList.GetQRFlagListRequest();
            params.stores_id = CommonFileds.currentStore.stores_id;
            params.userid = userId;

            mAPIService.getQRFlaglistNum(sessionId, params).enqueue(new Callback<GetQRFlagList.GetQRFlagListNumResponse>() {
                @Override
                public void onResponse(Call<GetQRFlagList.GetQRFlagListNumResponse> call, Response<GetQRFlagList.GetQRFlagListNumResponse> response) {

                    // Posted before the isShowing check so the refresh animation always stops,
                    // even when the dialog was closed mid-request.
                    handler.sendEmptyMessage(1);

                    if (!isShowing()) {
                        return;
                    }

                    String msg = "";

                    if (response != null) {
                        GetQRFlagList.GetQRFlagListNumResponse limitResponse = response.body();

                        if (limitResponse != null) {
                            // Status 1 marks success; any other status shows the server's msg
                            // followed by the retry prompt.
                            if (limitResponse.status == 1) {

                                // Default text for success; showMsg shows it only when the adapter
                                // has no items, otherwise the list is shown instead.
                                msg = str_no_data + "\n\n" + str_click_refresh;

                                context.updateUnConfirmedCount(limitResponse);

                                // This local list hides the field; a null error_list becomes an
                                // empty list so both the activity and the dialog receive a
                                // non-null list.
                                List<GetQRFlagList.RerrorPrinterMsg> list = limitResponse.error_list;

                                if(list== null){
                                    list = new ArrayList<>();
                                }
                                context.setErrorList((ArrayList<GetQRFlagList.RerrorPrinterMsg>) list);
                                // updateData itself calls show() and showMsg; the showMsg(msg)
                                // after the branches then replaces that text with msg.
                                updateData((ArrayList<GetQRFlagList.RerrorPrinterMsg>) list);

                            } else {

                                msg = limitResponse.msg + "\n\n" + str_click_refresh;
                            }
                        } else {

                            // An empty body on 404 gets a not-found text from CommonUtils; other
                            // codes toast and display the HTTP reason phrase.
                            if (response.code() == 404) {
                                msg = CommonUtils.toastNotFountApiMsg(context, call) + "\n\n" + str_click_refresh;
                            } else {
                                MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                                msg = response.message() + "\n\n" + str_click_refresh;
                            }
                        }
                    } else {

                        msg = str_ask_fail + "\n\n" + str_click_refresh;
                    }
                    showMsg(msg);
                }

                @Override
                public void onFailure(Call<GetQRFlagList.GetQRFlagListNumResponse> call, Throwable t) {

                    handler.sendEmptyMessage(1);

                    if (!isShowing()) {
                        return;
                    }

                    MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
                    showMsg(t.getMessage() + "\n\n" + str_click_refresh);
                }
            });
        }
    }

    /**
     * Always sets the text, but visibility follows the adapter's items: a null or empty list shows
     * the message, any items show the list and hide the text.
     */
    private void showMsg(String msg) {
        tv_msg.setText("" + msg);
        List<GetQRFlagList.RerrorPrinterMsg> list = orderAdapter.getItems();

        if (list == null || list.size() == 0) {
            xRefreshView.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
        } else {
            xRefreshView.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the dialog from a list the caller already holds, with no network request, and returns
     * early if CommonUtils.isCanShow gives false. show() comes first so onCreate has built the
     * views and adapter before the list is refilled; with 3 entries the title reads the call
     * message followed by (3).
     */
    public void showDialog(ArrayList<GetQRFlagList.RerrorPrinterMsg> list) {
        if (!CommonUtils.isCanShow(context, this))
            return;

        show();
this.list.clear();
        this.list.addAll(list);
        orderAdapter.notifyDataSetChanged();

        if (list != null && list.size() > 0) {
            tv_title.setText(str_call_msg + "(" + list.size() + ")");
        } else {
            tv_title.setText(str_call_msg);
        }

    }

    private void setWindow() {

        Window window = getWindow();

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Normalises orientation: screenWidth becomes the longer side and screenHeight the
        // shorter, whatever the current rotation.
        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        // On a 1920x1080 pad the window is 1920*3/5 = 1152 wide and 1080*9/10 = 972 tall; on a
        // phone of the same size it is 1080*19/20 = 1026 wide and 1920*4/5 = 1536 tall.
        if (CommonFileds.isPad) {
            layoutParams.width = screenWidth * 3 / 5;
            layoutParams.height = screenHeight * 9 / 10;
        } else {
            layoutParams.width = screenHeight * 19 / 20;
            layoutParams.height = screenWidth * 4 / 5;
        }

        window.setAttributes(layoutParams);

        setCanceledOnTouchOutside(false);

        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * Called by getOrders with fresh data, and calls show() again itself. An empty list gets the
     * no-data text and the plain title; otherwise the title carries the count, and the retry
     * prompt stays hidden because the list is visible.
     */
    public void updateData(ArrayList<GetQRFlagList.RerrorPrinterMsg> list) {
        show();
        this.list.clear();
        this.list.addAll(list);
        orderAdapter.notifyDataSetChanged();

        if (list == null || list.size() == 0) {
            showMsg(str_no_data + "\n\n");
            tv_title.setText(str_call_msg);
        } else {
            tv_title.setText(str_call_msg+ "(" + list.size() + ")");
            showMsg("\n\n" + str_click_refresh);
        }
    }
}
