/*
 * Request and reply for refusing a member application, carrying one remark for the store and one
 * for the applicant; the reply holds a status and message.
 */
package com.jalridor.pos.order.memberbean;

public class MemberRefuse {

    public static class MemberRefuseRequest {

        public int stores_id;
        public String userid;
        public int memappid;
        public String rmkseenbystore;
        public String rmkseenbyapplicant;
    }

    public static class MemberRefuseResponse {

        public int status;
        public String msg;
    }
}
