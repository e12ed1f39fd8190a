/*
 * Runs the call screen. onCreate registers the screen in AliRtcCommonField, reads the user name,
 * channel and RTC auth info from the intent extras, fills the room and name labels, then asks the
 * server who is in the channel. The names list is bound to the adapter once and refilled in place
 * when the meetingUsers answer arrives. The hang-up button and the back key both go through
 * hangUp, which reports the close and finishes. onDestroy then releases the shared field.
 */
package com.aliyun.apsaravideo.sophon.videocall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.apsaravideo.sophon.bean.RTCAuthInfo;
import com.aliyun.apsaravideo.sophon.utils.AliRtcCommonField;
import com.aliyun.apsaravideo.sophon.videocall.bean.MeetingUsers;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.customerservicecall.bean.MeetingGet;
import com.jalridor.pos.customerservicecall.bean.MeetingLeave;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The call screen that HMRTCActivity opens with the RTC auth info. The video SDK is a service of
 * the host device and is not part of this app, so the screen shows the call's room and the people
 * in it and hangs up. While it is open, AliRtcCommonField.videoCallActivity points at it.
 */
public class VideoCallActivity extends Activity implements View.OnClickListener {

    private TextView tv_channel, tv_user_name, tv_hangup;
    private ListView lv_users;
    private ArrayList<String> userNames = new ArrayList<>();
    private ArrayAdapter<String> usersAdapter;

    private String channel, userName, sessionId;
    private RTCAuthInfo rtcAuthInfo;
    private APIService restService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_call);
        // This is set first, so the customer-service screens see an open call as soon as this
        // screen exists; onDestroy undoes it.
        AliRtcCommonField.videoCallActivity = this;

        restService = CommonUtils.getAPIService();
        // Both server calls send this session id as their first argument.
        sessionId = SessionManager.getInstance(this).getUserDetails().get("session_id");

        Bundle bundle = getIntent().getExtras();
        // Without extras, channel and rtcAuthInfo stay null: the room label shows empty and no
        // server call is made.
        if (bundle != null) {
            userName = bundle.getString("username");
            channel = bundle.getString("channel");
            rtcAuthInfo = (RTCAuthInfo) bundle.getSerializable("rtcAuthInfo");
        }
        // The conference id of the auth info is the channel the server gave the token for.
        if (channel == null && rtcAuthInfo != null && rtcAuthInfo.data != null) {
            channel = rtcAuthInfo.data.ConferenceId;
        }

        tv_channel = (TextView) findViewById(R.id.tv_channel);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_hangup = (TextView) findViewById(R.id.tv_hangup);
        lv_users = (ListView) findViewById(R.id.lv_users);

        // A null channel or name is shown as empty text rather than "null".
        tv_channel.setText(getString(R.string.scr_video_room, channel == null ? "" : channel));
        tv_user_name.setText(userName == null ? "" : userName);
        // The adapter holds userNames itself, so later changes to that list need only
        // notifyDataSetChanged.
        usersAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, userNames);
        lv_users.setAdapter(usersAdapter);
        tv_hangup.setOnClickListener(this);

        getMeetingUsers();
    }

    /**
     * Lists the people of the channel by their shown name, falling back to the full name.
     */
    private void getMeetingUsers() {
        // With no channel there is nothing to ask for, and the list stays empty.
        if (channel == null) {
            return;
        }
        MeetingUsers.MeetingUsersRequest request = new MeetingUsers.MeetingUsersRequest();
        request.channel = channel;
        restService.meetingUsers(sessionId, request).enqueue(new Callback<MeetingUsers.MeetingUsersResponse>() {
            @Override
            public void onResponse(Call<MeetingUsers.MeetingUsersResponse> call, Response<MeetingUsers.MeetingUsersResponse> response) {
                MeetingUsers.MeetingUsersResponse data = response == null ? null : response.body();
                // A missing body, an answer that is not a success, or no user list leaves the
                // shown names unchanged.
                if (data == null || !data.isSuccess || data.users == null) {
                    return;
                }
                // The list is cleared first, so a later answer replaces the names instead of
                // adding duplicates.
                userNames.clear();
                for (MeetingGet.User user : data.users) {
                    userNames.add(user.viewUserName != null ? user.viewUserName : "" + user.fullname);
                }
                usersAdapter.notifyDataSetChanged();
            }

            // A failed request is ignored, and the list keeps what it had.
            @Override
            public void onFailure(Call<MeetingUsers.MeetingUsersResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Tells the server the call is closed, then leaves the screen whatever it answers.
     */
    private void hangUp() {
        if (channel != null) {
            MeetingLeave.Request request = new MeetingLeave.Request();
            request.channel = channel;
            request.type = "close";
            // The answer is not awaited: both callbacks are empty and finish() runs at once.
            restService.meetingLeave(sessionId, request).enqueue(new Callback<MeetingGet.Response>() {
                @Override
                public void onResponse(Call<MeetingGet.Response> call, Response<MeetingGet.Response> response) {
                }

                @Override
                public void onFailure(Call<MeetingGet.Response> call, Throwable t) {
                }
            });
        }
        // This runs even without a channel, so the screen always closes.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hangup) {
            hangUp();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it goes through hangUp, so leaving by back also reports the
        // close.
        hangUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only while it still points at this screen, so a newer call screen
        // that has already registered itself is kept.
        if (AliRtcCommonField.videoCallActivity == this) {
            AliRtcCommonField.videoCallActivity = null;
        }
    }
}
