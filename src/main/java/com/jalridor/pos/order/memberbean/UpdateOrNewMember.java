/*
 * Request and reply for adding or editing a member, where the request's type selects the operation
 * and carries personal details together with store, POS and parent order ids. The reply returns a
 * status, a message, a confirm status, the member's info and name_arr, a list of RepeatMember
 * entries.
 */
package com.jalridor.pos.order.memberbean;

import com.jalridor.pos.manage.bean.OrderHistoryResponse;

import java.util.ArrayList;

public class UpdateOrNewMember {

    public static class UpdateOrNewMemberRequest {

        public String firstname;
        public String gender;
        public int type;         // type为2新增， 为3为编辑， type为5为用户端更新会员
        public String surname;
        public String mobilenum;
        public String e_mail;
        public String birthday;
        public int memappid;        //type为3或5的用户端更新传值
        public int collectid;       //type为3或5的用户端更新传值
        public String userid;
        public int stores_id;
        public int pos_id;
        public int parent_order_id;
        public String fullname;
        public String belongings_selfkeep;
        public int confirm_status;
    }

    public static class UpdateOrNewMemberReponse {

        public int status;
        public String msg;
        public int confirm_status;
        public OrderHistoryResponse.MemberInfo member_info;
        public ArrayList<RepeatMember> name_arr;
    }

    /**
     * Holds a member code, full name and belongings_selfkeep for one entry of name_arr.
     */
    public static class RepeatMember {
        public String member_code;
        public String fullname;
        public String belongings_selfkeep;
    }
}
