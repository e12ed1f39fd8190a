/*
 * Request and reply for confirming a member application: the request names the store, user,
 * application id, a confirm status, a remark and the card classes in class_data, and the reply
 * holds a status and message.
 */
package com.jalridor.pos.order.memberbean;

import java.util.ArrayList;

public class MemberAgree {

    public static class MemberAgreeRequest {

        public int stores_id;
        public String userid;
        public int memappid;
        public int confirm_status;
        public String rmkseenbystore;
        public ArrayList<MyCardBean> class_data;

    }

    public static class MyCardBean {

        public int memclass_id;
        public String startdate;
        public String enddate;
        public String carcode;
    }

    public static class MemberAgreeResponse {

        public int status;
        public String msg;
    }
}
