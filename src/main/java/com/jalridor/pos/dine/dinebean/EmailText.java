/*
 * Request for a promotion's email content by promotionid; the response returns the text and
 * subject alongside status and msg.
 */
package com.jalridor.pos.dine.dinebean;

public class EmailText {
    public static class EmailTextRequest {
        public String userid;
        public int stores_id;
        public String promotionid; // 活动id （从活动列表获取）
    }

    public static class EmailTextResponse {
        public int status;
        public String msg;
        public String emailtext;  //活动内容
        public String msubject; // 活动主题
    }
}
