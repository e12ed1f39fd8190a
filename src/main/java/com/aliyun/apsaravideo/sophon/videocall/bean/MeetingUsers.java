package com.aliyun.apsaravideo.sophon.videocall.bean;

import com.jalridor.pos.customerservicecall.bean.MeetingGet;
import com.jalridor.pos.manage.bean.BaseResponse;

import java.util.ArrayList;

/**
 * Beans of meeting_users.php: the people of one channel, each a MeetingGet.User.
 */
public class MeetingUsers {

    public static class MeetingUsersRequest {
        public String channel; //会话的频道号
    }

    public static class MeetingUsersResponse extends BaseResponse {
        public String message;
        public ArrayList<MeetingGet.User> users;
    }
}
