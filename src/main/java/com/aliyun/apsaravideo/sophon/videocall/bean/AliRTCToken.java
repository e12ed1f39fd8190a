package com.aliyun.apsaravideo.sophon.videocall.bean;

import com.aliyun.apsaravideo.sophon.bean.RTCAuthInfo;
import com.jalridor.pos.manage.bean.BaseResponse;

/**
 * Beans of getAliRTCToken.php: the channel (and the work order it belongs to) goes up, the token
 * that joins that channel comes back in the fields of RTCAuthInfo's data.
 */
public class AliRTCToken {

    public static class AliRTCTokenRequest {
        public String channel; //会话的频道号
        public String formdocid; //工单号/会话号
    }

    public static class AliRTCTokenResponse extends BaseResponse {
        public String message;
        public RTCAuthInfo.RTCAuthInfo_Data data;
    }
}
