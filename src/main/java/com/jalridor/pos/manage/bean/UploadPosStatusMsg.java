/*
 * Reports a POS's status by id and IP, with pos_json as a string; PosStatusMsg holds the app
 * version, the Wi-Fi name and extra text.
 */
package com.jalridor.pos.manage.bean;

public class UploadPosStatusMsg {
    public static class UploadPosStatusMsgRequest {
        public String userid;
        public int pos_id;
        public String pos_ip;
        public String pos_json;
    }

    public static class UploadPosStatusMsgResponse extends BaseResponse {
    }

    public static class PosStatusMsg {
        public String appVersion;
        public String wifiName;
        public String more;
    }
}
