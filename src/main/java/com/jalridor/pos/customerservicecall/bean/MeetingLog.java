/*
 * Request and response shapes for a list of call log entries, filtered by user, type, store and a
 * day count. Each CallLog names a sender and receivers as CallLogUser records, and the response
 * also carries a MemberProfileLocation.ProfileNext block.
 */
package com.jalridor.pos.customerservicecall.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingLog {
    public static class Request {
        public String search_userid;
        public String search_type;
        public String store_id;
        public String days;
    }

    public static class Response {
        public boolean isSuccess;
        public int status;
        public String message;
        public ArrayList<CallLog> items;
        public MemberProfileLocation.ProfileNext next;
    }

    /**
     * A non-static inner class, so every instance is bound to an enclosing MeetingLog instance;
     * the same holds for CallLogUser.
     */
    public class CallLog implements Serializable {
        public String project_id;
        public String receiver_userid;
        public String end_userid;
        public String enterdate;
        public String sender_userid;
        public String start_date;
        public String end_date;
        public String meettype;
        public int id;
        public int jointype;
        public String roomid;

        public CallLogUser sender;
        /**
         * Both a receivers list and a single receiver field exist; nothing here ties one to the
         * other.
         */
        public ArrayList<CallLogUser> receivers;
        public CallLogUser receiver;
    }

    public class CallLogUser implements Serializable {
        public int role_id;
        public String userid;
        public String icon;
        public String onlinetime;
        public String cat_name;
        public String memappid;
        public String viewUserName;
        public String goods_name;
        public String start_date;
        public String end_date;
    }
}
