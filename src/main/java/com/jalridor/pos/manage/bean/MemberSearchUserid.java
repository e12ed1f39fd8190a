/*
 * Request and response for searching users tied to a member; the response returns StorganiserUser
 * entries in data, not in list.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class MemberSearchUserid {
    public static class MemberSearchUseridRequest{
        public String userid;
        public int stores_id;
        public int memappid;
        public String keyword;
        public String memapp_userid;
    }

    public static class MemberSearchUseridResponse extends BaseResponse {
        public ArrayList<StorganiserUser> data;
    }

}
