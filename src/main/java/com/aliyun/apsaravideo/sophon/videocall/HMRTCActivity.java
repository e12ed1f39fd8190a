/*
 * Turns intent extras into an authorized video call. It reads the user's session, may check or
 * join the meeting on the server, requests an RTC token, and then hands everything to
 * VideoCallActivity before closing itself. The ElderlyServices origin goes straight to the token
 * request. Otherwise, a non-null AndroidMethod extra runs meetingJoin, which on success chains
 * into meetingGet; without it, meetingGet runs alone before the token request. The error branches
 * in the Retrofit callbacks show a toast and finish the activity.
 */
package com.aliyun.apsaravideo.sophon.videocall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.aliyun.apsaravideo.sophon.bean.RTCAuthInfo;
import com.aliyun.apsaravideo.sophon.videocall.bean.AliRTCToken;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.customerservicecall.bean.MeetingGet;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HMRTCActivity extends Activity {
    /**
     * roomId is the channel sent to every server call. userName starts as the session's published
     * name, is replaced by viewUserName on the ElderlyServices path, and falls back to sessionId
     * when still null.
     */
    private String roomId, userName, sessionId;
    private APIService restService;
    private String docId, initiator;

    /**
     * from selects the entry path and whether docId goes with the token request. viewUserName only
     * seeds userName, while project_id and store_id are forwarded unchanged.
     */
    private String from, project_id, store_id, viewUserName;

    /**
     * androidMethod is only tested for null to pick the join path. closevideo and bigbtn are
     * passed through to VideoCallActivity untouched.
     */
    private String androidMethod, closevideo, bigbtn;
    private SessionManager session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hmrtc);
        // This must run before any request is started, since it sets restService and sessionId
        // used by all three calls. It also sets the default userName, which the ElderlyServices
        // branch then overwrites.
        initService();
        docId=getIntent().getStringExtra("docId");
        roomId = getIntent().getStringExtra("roomid");
        initiator = getIntent().getStringExtra("Initiator");
        from = getIntent().getStringExtra("from");
        project_id = getIntent().getStringExtra("project_id");
        store_id = getIntent().getStringExtra("store_id");
        viewUserName = getIntent().getStringExtra("viewUserName");
        androidMethod = getIntent().getStringExtra("AndroidMethod");
        closevideo = getIntent().getStringExtra("closevideo"); //控制视频进入是否关闭
        bigbtn = getIntent().getStringExtra("bigbtn"); //控制布局中Button显示或隐藏
        // Example: with from = "ElderlyServices" both meeting calls are skipped and viewUserName
        // is used even if it is null. In that case getAliRTCToken substitutes sessionId.
        if(from != null && "ElderlyServices".equals(from)){
            userName = viewUserName;
            getAliRTCToken(roomId);
        }else{
            // Any non-null AndroidMethod value, even an empty string, takes the join path; its
            // content is never read.
            if (androidMethod != null) {
                meetingJoin(roomId);
            } else {
                meetingGet();
            }
        }

    }

    /**
     * Checks the channel in roomId on the server; only isSuccess together with status 0 moves on
     * to the token request.
     */
    private void meetingGet() {
        MeetingGet.Request request = new MeetingGet.Request();
        request.channel = roomId;
        restService.meetingGet(sessionId, request).enqueue(new Callback<MeetingGet.Response>() {
            @Override
            public void onResponse(Call<MeetingGet.Response> call, Response<MeetingGet.Response> response) {
                if (response != null) {
                    MeetingGet.Response data = response.body();
                    if (data != null) {
                        if (data.isSuccess && data.status == 0) {
                            // A null or empty roomId ends the activity here instead of requesting
                            // a token.
                            if (roomId != null && !"".equals(roomId)) {
                                getAliRTCToken(roomId);
                            } else {
                                Toast.makeText(HMRTCActivity.this, "" + roomId, Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        } else {
                            // The server's own message is shown as the reason for closing.
                            Toast.makeText(HMRTCActivity.this, data.message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(HMRTCActivity.this, getString(R.string.str_no_data), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<MeetingGet.Response> call, Throwable t) {
                Toast.makeText(HMRTCActivity.this, "" + getString(R.string.str_ask_fail), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * After a successful join this calls meetingGet, which reads roomId rather than channelId;
     * both hold the same value because onCreate passes roomId.
     */
    private void meetingJoin(String channelId) {
        MeetingGet.Request request = new MeetingGet.Request();
        request.channel = channelId;
        restService.meetingJoin(sessionId, request).enqueue(new Callback<MeetingGet.Response>() {
            @Override
            public void onResponse(Call<MeetingGet.Response> call, Response<MeetingGet.Response> response) {
                if (response != null) {
                    MeetingGet.Response data = response.body();
                    if (data != null) {
                        if (data.isSuccess && data.status == 0) {
                            meetingGet();
                        } else {
                            Toast.makeText(HMRTCActivity.this, "" + data.message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(HMRTCActivity.this, "" + getString(R.string.str_ask_fail), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<MeetingGet.Response> call, Throwable t) {
                Toast.makeText(HMRTCActivity.this, "" + getString(R.string.str_ask_fail), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * sessionId authenticates every request made from this activity, and publishedname supplies
     * the default display name.
     */
    private void initService() {
        restService = CommonUtils.getAPIService();
        session = SessionManager.getInstance(this);
        HashMap<String, String> user = session.getUserDetails();
        sessionId = user.get("session_id");
        user = session.getUserDetails();
        userName = user.get("publishedname");
    }

    /**
     * Requests a token for channelId and copies the returned credentials into an RTCAuthInfo for
     * the call screen.
     */
    private void getAliRTCToken(String channelId) {
        if (userName == null) {
            userName = sessionId;
        }
        AliRTCToken.AliRTCTokenRequest request = new AliRTCToken.AliRTCTokenRequest();
        request.channel = channelId;
        // docId is attached only when no from extra was given, so the ElderlyServices path never
        // sends it.
        if (from == null) {
            request.formdocid = docId;
        }
        restService.getAliRTCToken(sessionId, request).enqueue(new Callback<AliRTCToken.AliRTCTokenResponse>() {
            @Override
            public void onResponse(Call<AliRTCToken.AliRTCTokenResponse> call, Response<AliRTCToken.AliRTCTokenResponse> response) {
                if (response != null) {
                    AliRTCToken.AliRTCTokenResponse data = response.body();
                    // A null body and isSuccess false share the no-data toast, while a status
                    // other than 0 shows the server's message instead.
                    if (data != null && data.isSuccess) {
                        if (data.status == 0) {
                            RTCAuthInfo rtcAuthInfo = new RTCAuthInfo();
                            rtcAuthInfo.data = new RTCAuthInfo.RTCAuthInfo_Data();
                            rtcAuthInfo.data.appid = data.data.appid;
                            rtcAuthInfo.data.userid = data.data.userid;
                            rtcAuthInfo.data.nonce = data.data.nonce;
                            rtcAuthInfo.data.timestamp = data.data.timestamp;
                            rtcAuthInfo.data.token = data.data.token;
                            rtcAuthInfo.data.gslb = data.data.gslb;
                            // ConferenceId and the channel extra both take the channel from the
                            // response, not the channelId argument.
                            rtcAuthInfo.data.ConferenceId = data.data.channel;
                            showAuthInfo(data.data.channel, rtcAuthInfo, userName);
                        } else {
                            Toast.makeText(HMRTCActivity.this, data.message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(HMRTCActivity.this, getString(R.string.str_no_data), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<AliRTCToken.AliRTCTokenResponse> call, Throwable t) {
                Toast.makeText(HMRTCActivity.this, getString(R.string.str_ask_fail), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Packs the gathered values under fixed keys for VideoCallActivity, then finishes so this
     * screen is removed from the back stack.
     */
    public void showAuthInfo(String channel, RTCAuthInfo rtcAuthInfo, String userName) {
        Intent intent = new Intent(this, VideoCallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("username", userName);
        bundle.putString("channel", channel);
        bundle.putString("docId", docId);
        bundle.putString("from", from);
        bundle.putString("Initiator", initiator);
        bundle.putString("project_id", project_id);
        bundle.putString("store_id", store_id);
        bundle.putString("closevideo", closevideo);
        // putSerializable requires RTCAuthInfo to be Serializable, and its nested data object is
        // serialized along with it.
        bundle.putSerializable("rtcAuthInfo", rtcAuthInfo);
        bundle.putString("bigbtn", bigbtn);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
