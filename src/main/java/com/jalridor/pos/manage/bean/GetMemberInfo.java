/*
 * Member lookup by memappid; the response returns status, message and the member as a
 * MemberResponse.MemberBean.
 */
package com.jalridor.pos.manage.bean;

public class GetMemberInfo {
    public static class GetMemberInfoRequest {
        public String memappid;
    }

    public static class GetMemberInfoReponse {

        /**
         * status : 1
         * msg : 操作成功!
         */

        public int status;
        public MemberResponse.MemberBean mem_info;
        public String msg;
    }
}
