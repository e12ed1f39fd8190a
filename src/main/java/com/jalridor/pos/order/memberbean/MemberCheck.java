/*
 * Request and reply for a member check: the request's type selects what keyword is checked, and
 * matches come back as MemberApplyBean entries.
 */
package com.jalridor.pos.order.memberbean;

import java.util.ArrayList;

public class MemberCheck {

    public static class MemberCheckRequest {

        public int stores_id;
        public int type;    //检查事项：1，会员号；2，手机号
        public String userid;
        public String keyword;
    }

    public static class MemberCheckReponse {

        public int status;
        public String msg;
        public ArrayList<MemberApplyList.MemberApplyBean> list;
    }
}
