/*
 * Shows a store's recent call log in a pull-to-refresh list and starts voice or video calls from
 * it through the remote API. onCreate builds the Retrofit service and reads the session id, then
 * reads the intent extras, loads strings and builds the views, and only then fetches the log,
 * because the fetch callbacks use the adapter and views. Fetched rows are appended to one list
 * that the adapter shares, and each fetch response or failure posts message 1 to the handler,
 * which stops the refresh and load-more indicators half a second later. A call starts with
 * showNewDialog, which records the callee name and asks for confirmation; meetingAddInterface then
 * creates a room and opens HMRTCActivity with it. The activity publishes itself in a static field
 * on CommonFileds for its lifetime.
 */
package com.jalridor.pos.customerservicecall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.apsaravideo.sophon.utils.AliRtcCommonField;
import com.aliyun.apsaravideo.sophon.videocall.HMRTCActivity;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.customerservicecall.adapter.CallLogBigBtnAdapter;
import com.jalridor.pos.customerservicecall.bean.MeetingAdd;
import com.jalridor.pos.customerservicecall.bean.MeetingGet;
import com.jalridor.pos.customerservicecall.bean.MeetingLog;
import com.jalridor.pos.customerservicecall.bean.MemberProfileLocation;
import com.jalridor.pos.customerservicecall.dialog.ContentSureCancelTaskDialog;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CallLogActivity extends Activity implements View.OnClickListener{
    private Context ctx;
    private LinearLayout ll_back;
    private Intent intent;

    private String store_id,project_id,endpoint;
    public APIService mAPIService;
    private String sessionId,login_userid;
    public SessionManager sessionManager;

    private String str_call_log,str_is_call,str_bad_net,str_ask_fail,str_sure,str_cancel;
    private TableBean tableBean;
    private View view_popup;
    private String title_name,str_nurse_station_call;

    private RecyclerView lv_listView;
    private XRefreshView xrefreshview;
    private CallLogBigBtnAdapter adapter;
    /**
     * The same list object is handed to the adapter in initView, so every change here must be
     * followed by notifyDataSetChanged for the rows to update.
     */
    private List<MeetingLog.CallLog> list = new ArrayList<>();
    private TextView tv_no_data;
    private ImageView iv_progress;
    /**
     * Holds the next value of the latest successful log response; reloadData resets it to null
     * before fetching again.
     */
    private MemberProfileLocation.ProfileNext next;
    private String str_all,str_missed,str_recent_calls,str_hospital_friends_call,str_answered_call;
    private String str_meet_join,str_exhale;
    private String memappid;
    private String viewUserName;
    private SessionManager session;

    private int flag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_call_log);
        ctx = this;
        // onDestroy clears this static reference again, so it points at this activity only while
        // it is alive.
        CommonFileds.callLogActivity = this;
        initRestService();
        getIntentValue();
        initString();
        initView();
        getCallLog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed activity is no longer held through it.
        if (CommonFileds.callLogActivity != null){
            CommonFileds.callLogActivity = null;
        }
    }

    private void getIntentValue(){
        intent = getIntent();
        store_id = intent.getStringExtra("store_id");
        // meetingAddInterface reads table_cate_id and table_id from this bean, so the launching
        // intent must supply a TableBean under "table" before any call is placed.
        tableBean = (TableBean) intent.getSerializableExtra("table");
    }

    private void initString(){
        // Only the fixed texts are loaded here; the confirmation prompt str_is_call is built per
        // call in showNewDialog because it includes the callee name.
        str_ask_fail = ctx.getString(R.string.str_ask_fail);
        str_call_log = ctx.getString(R.string.str_call_log);
        str_bad_net = ctx.getString(R.string.str_bad_net);
        str_sure = ctx.getString(R.string.str_sure);
        str_cancel = ctx.getString(R.string.str_cancel);
    }

    private void getCallLog() {
        // Always asks for every call type over 45 days for the store id taken from the intent; no
        // paging value is sent.
        final MeetingLog.Request request = new MeetingLog.Request();
        request.store_id = store_id;
        request.search_type = "all";
        request.days = "45";

        final Gson gson = new Gson();
        final String destDatas = gson.toJson(request);
        Call<MeetingLog.Response> call = mAPIService.getMeetingLog(sessionId, request);
        call.enqueue(new Callback<MeetingLog.Response>() {
            @Override
            public void onResponse(Call<MeetingLog.Response> call, Response<MeetingLog.Response> response) {
                // Both indicators are hidden first, and the delayed message stops the refresh
                // animation whatever the outcome below.
                iv_progress.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(1,500);
                // An unsuccessful result, a null body or an empty item list each show the no-data
                // text, while a non-empty list hides it.
                if (response != null) {
                    MeetingLog.Response response1 = response.body();
                    if (response1 != null){
                        if (response1.isSuccess){
                            ArrayList<MeetingLog.CallLog> list = response1.items;
                            next = response1.next;
                            if (list != null && list.size() > 0){
                                // Rows are appended, not replaced, so reloadData empties the list
                                // before calling here; for example, 12 items returned after a
                                // reload leave exactly 12 rows.
                                CallLogActivity.this.list.addAll(list);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFailure(Call<MeetingLog.Response> call, Throwable t) {
                // The toast joins the failure prefix with the exception message, and the
                // indicators are still stopped because no response will follow.
                MyToast.showToastInCenter(ctx, str_ask_fail+t.getMessage());
                handler.sendEmptyMessageDelayed(1,500);
            }
        });
    }

    private void clearFooter(){
        // Ends any load-more in progress, then resets the footer only when it is the library's
        // XRefreshViewFooter; instanceof is false for null as well.
        xrefreshview.stopLoadMore();
        View footerView = xrefreshview.getFooterView();
        if (footerView != null && footerView instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter)footerView).clearFooter();
        }
    }

    /**
     * Creates a meeting room for the current table and, on success, opens the call screen as its
     * initiator. A receiver id is set only when non-empty, otherwise the request field stays at
     * its default. The table ids are sent as strings by concatenating with an empty string. The
     * viewUserName extra comes from the field that showNewDialog sets, so that method is expected
     * to run first.
     */
    public void meetingAddInterface(final String receiver_userid, final String type){
        final MeetingAdd.Request request = new MeetingAdd.Request();
        request.store_id = store_id;
        if (receiver_userid != null && receiver_userid.length() > 0) {
            request.receiver_userid = receiver_userid;
        }
        request.table_cate_id = "" + tableBean.table_cate_id;
        request.table_id = "" + tableBean.table_id;

        final Gson gson = new Gson();
        final String destDatas = gson.toJson(request);
        Call<MeetingAdd.Response> call = mAPIService.meetingAdd(sessionId, request);
        call.enqueue(new Callback<MeetingAdd.Response>() {
            @Override
            public void onResponse(Call<MeetingAdd.Response> call, Response<MeetingAdd.Response> response) {
                if (response != null) {
                    MeetingAdd.Response response1 = response.body();
                    if (response1 != null) {
                        if (response1.isSuccess) {
                            // The room id from a successful response becomes the roomid extra of
                            // the call screen.
                            String roomid = response1.item.roomid;
                            // A non-null static call activity means a call screen is already open,
                            // so a toast is shown instead of starting a second one.
                            if (AliRtcCommonField.videoCallActivity == null) {
                                Intent intent = new Intent(ctx, HMRTCActivity.class);
                                intent.putExtra("Initiator", "Initiator");
                                // Type "close" adds the closevideo extra; any other type leaves
                                // video on.
                                if ("close".equals(type)) {
                                    intent.putExtra("closevideo", "close");
                                }
                                intent.putExtra("from", "ElderlyServices");
                                intent.putExtra("roomid", roomid);
                                // The project_id extra is filled with the store id, the same value
                                // as the store_id extra.
                                intent.putExtra("project_id", store_id);
                                intent.putExtra("store_id", store_id);
                                intent.putExtra("viewUserName", viewUserName);
                                // The bigbtn extra marks launches from this method; meetingJoin
                                // starts the same screen without it.
                                intent.putExtra("bigbtn", "bigbtn");
                                startActivity(intent);
                            } else {
                                Toast.makeText(ctx, "设备正在通话中", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            MyToast.showToastInCenter(ctx, response1.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MeetingAdd.Response> call, Throwable t) {
                MyToast.showToastInCenter(ctx, str_ask_fail + t.getMessage());
            }
        });
    }

    /**
     * Joins an existing channel instead of creating one, and opens the call screen only when the
     * response is successful with status 0. The Initiator extra is added only when isAutoListen is
     * false. The channel name itself is passed as the room id.
     */
    private void meetingJoin(final String channel, final boolean isAutoListen, final String type) {
        final MeetingGet.Request request = new MeetingGet.Request();
        request.channel = channel;

        Call<MeetingGet.Response> call = mAPIService.meetingJoin(sessionId, request);
        call.enqueue(new Callback<MeetingGet.Response>() {
            @Override
            public void onResponse(Call<MeetingGet.Response> call, Response<MeetingGet.Response> response) {
                if (response != null) {
                    MeetingGet.Response response1 = response.body();
                    if (response1.isSuccess && response1.status == 0) {
                        Intent intent = new Intent(ctx, HMRTCActivity.class);
                        if (!isAutoListen) {
                            intent.putExtra("Initiator", "Initiator");
                        }
                        if ("close".equals(type)) {
                            intent.putExtra("closevideo", "close");
                        }
                        intent.putExtra("from", "ElderlyServices");
                        intent.putExtra("roomid", channel);
                        intent.putExtra("project_id", store_id);
                        intent.putExtra("store_id", store_id);
                        intent.putExtra("viewUserName", viewUserName);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ctx, "" + response1.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ctx, "" + str_ask_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MeetingGet.Response> call, Throwable t) {
                Toast.makeText(ctx, "" + str_ask_fail, Toast.LENGTH_SHORT).show();
                // A failed join also closes this activity, whereas a failed room creation only
                // shows a toast.
                finish();
            }
        });
    }

    private void initRestService(){
        // Only the connect timeout is set, to 15 seconds; the client's other timeouts keep their
        // defaults.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();
        mAPIService = retrofit.create(APIService.class);
        sessionManager = SessionManager.getInstance(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // The session id is passed as the first argument of every API call in this activity.
        sessionId = user.get("session_id");
        user = sessionManager.getUserDetails();
        login_userid = user.get("id_user");
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        lv_listView = (RecyclerView) findViewById(R.id.lv_listView);
        // The adapter receives this activity as its context together with the shared list.
        adapter = new CallLogBigBtnAdapter(this,list,project_id);
        lv_listView.setLayoutManager(new LinearLayoutManager(this));
        lv_listView.setAdapter(adapter);
        xrefreshview = (XRefreshView) findViewById(R.id.xrefreshview);
        setRecyclerView(xrefreshview);
        xrefreshview.setXRefreshViewListener(simpleXRefreshListener);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
    }

    /**
     * 设置下拉刷新RecycleView的参数
     **/
    private void setRecyclerView(XRefreshView x) {
        x.setMoveForHorizontal(true);
        // Load-more is enabled here, but onLoadMore only stops it again, so the list holds only
        // what getCallLog returns.
        x.setPullLoadEnable(true);
        x.enableReleaseToLoadMore(false);
        x.enableRecyclerViewPullUp(true);
        x.enablePullUpWhenLoadCompleted(true);
        x.setPreLoadCount(0);
    }

    /**
     * Created without a Looper, this Handler runs on the thread that builds the activity, so
     * handleMessage can safely touch the views; what 1 is the only message handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                xrefreshview.stopRefresh();
                clearFooter();
            }
        }
    };

    /**
     * 刷新和加载更多的监听事件
     **/
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) { // 刷新
            // Without a network no request is sent, so the refresh animation is stopped here
            // because no response will arrive to stop it.
            if (CommonUtils.isNetworkConnected(ctx)) {
                //下拉刷新，删除之前数据，重新从网络请求新数据
                reloadData();
            } else {
                MyToast.showToastInCenter(ctx, str_bad_net);
                xrefreshview.stopRefresh();
            }
        }

        @Override
        public void onLoadMore(boolean isSilence) { // 加载更多
            // No further page is requested; the footer is simply reset.
            xrefreshview.stopLoadMore();
            clearFooter();
        }
    };

    /**
     * Public so other code can refresh the list. Clearing and notifying before the request removes
     * the stale rows at once, and the new response then fills the emptied list.
     */
    public void reloadData() {
        next = null;
        list.clear();//刷新清除原有数据，列表回到第一页
        adapter.notifyDataSetChanged();
        getCallLog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // The back area closes the screen; no other view is registered with this listener.
                finish();
                break;
        }
    }

    /**
     * Stores the callee name for the intents built in meetingAddInterface, then builds the prompt:
     * type "close" selects the voice text and any other type the video text. A non-empty name is
     * formatted into a string resource, and otherwise a fixed text is used. On confirm the dialog
     * is dismissed and the room is created only when a network is connected, so offline
     * confirmation does nothing further. Cancel only dismisses the dialog.
     */
    public void showNewDialog(final String receiver_userid, String viewUserName,final String type){
        this.viewUserName = viewUserName;
        if ("close".equals(type)){
            if (viewUserName != null && viewUserName.length() > 0) {
                str_is_call = ctx.getString(R.string.str_is_voice, viewUserName);
            } else {
                str_is_call = "你確定要語音通話嗎?";
            }
        } else {
            if (viewUserName != null && viewUserName.length() > 0) {
                str_is_call = ctx.getString(R.string.str_is_video, viewUserName);
            } else {
                str_is_call = "你確定要視頻通話嗎?";
            }
        }
        final ContentSureCancelTaskDialog contentSureCancelDialog = new ContentSureCancelTaskDialog(ctx, str_sure, str_cancel, str_is_call, true);
        contentSureCancelDialog.setOnConfirmListener(new ContentSureCancelTaskDialog.OnConfirmListener() {
            @Override
            public void confirm() {
                contentSureCancelDialog.dismiss();
                if (CommonUtils.isNetworkConnected(ctx)) {
                    meetingAddInterface(receiver_userid,type);
                }
            }
        });
        contentSureCancelDialog.setOnCancelListener(new ContentSureCancelTaskDialog.OnCancelListener() {
            @Override
            public void cancel() {
                contentSureCancelDialog.dismiss();
            }
        });
        contentSureCancelDialog.showDialog();
    }
}
