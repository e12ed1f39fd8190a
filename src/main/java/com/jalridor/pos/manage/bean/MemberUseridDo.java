/*
 * Request carrying a type code with memappid, id_user and keyword; the response adds nothing
 * beyond BaseResponse.
 */
package com.jalridor.pos.manage.bean;

public class MemberUseridDo {
    public static class MemberUseridDoRequest{
        public int type;
        public String userid;
        public int stores_id;
        public int memappid;
        public String id_user;
        public String keyword;
    }

    public static class MemberUseridDoResponse extends BaseResponse {
    }
}
