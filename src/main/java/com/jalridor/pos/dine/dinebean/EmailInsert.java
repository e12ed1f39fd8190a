/*
 * Request and response for sending a promotion email. The request targets either one memappid or a
 * memappid_arr of Identity entries, with emailbatchid for batch sends. The response returns the
 * email text, the subject and an id.
 */
package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

public class EmailInsert {
    public static class Identity {
        public int id;
    }

    public static class EmailInsertRequest {
        public String userid;
        public int stores_id;
        public String promotionid; // 活动id （从活动列表获取）
        public int memappid; // 单个会员id：promotionid：单个发送
        public ArrayList<Identity> memappid_arr; //指定的会员id数组：promotionid：群发
        public String emailbatchid; //批量发送
    }

    public static class EmailInsertResponse {
        public int status;
        public String msg;
        public String emailtext;  //活动内容
        public String msubject; // 活动主题
        public int id;
    }
}
