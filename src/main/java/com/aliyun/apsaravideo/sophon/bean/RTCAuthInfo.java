package com.aliyun.apsaravideo.sophon.bean;

import java.io.Serializable;

/**
 * The RTC auth info that HMRTCActivity builds from the server's token and hands to
 * VideoCallActivity in the intent extras, so it and its data are Serializable. The token answer of
 * getAliRTCToken.php carries the same data.
 */
public class RTCAuthInfo implements Serializable {

    public RTCAuthInfo_Data data;

    public static class RTCAuthInfo_Data implements Serializable {
        public String appid;
        public String userid;
        public String nonce;
        public long timestamp;
        public String token;
        public String[] gslb;
        /**
         * The channel the token is for, as the server answers it.
         */
        public String channel;
        /**
         * The channel HMRTCActivity passes on; VideoCallActivity shows it as the room.
         */
        public String ConferenceId;
    }
}
