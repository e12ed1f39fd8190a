package com.aliyun.apsaravideo.sophon.utils;

import com.aliyun.apsaravideo.sophon.videocall.VideoCallActivity;

/**
 * Shared state of the video call. videoCallActivity is the open call screen, or null when no call
 * is open; the customer-service screens start no other call while it is set.
 */
public class AliRtcCommonField {

    public static VideoCallActivity videoCallActivity = null;
}
