/*
 * Response listing members. MemberBean carries one member's profile, jifen points, gmuc_list
 * discount cards and stored value, and DiscountCard describes one card. Both nested types are
 * static and Serializable. A MemberBean can therefore be serialized whole, together with the
 * DiscountCard entries in its list.
 */
package com.jalridor.pos.manage.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberResponse {
    public String msg;
    public int status;
    public ArrayList<MemberBean> list;

    public static class MemberBean implements Serializable {

        public int memappid;
        public int geoloc_id;
        public String mobilenum;
        public int userid;
        public String geoloc_uuid;
        public String def_mobilenum;
        public int statusid;
        public String img;
        public String member_code;
        public String gender;
        public int project_id;
        public String collectid;
        public String e_mail;
        public String birthday;
        public int jifen;//积分
        public ArrayList<DiscountCard> gmuc_list;//折扣卡列表
        public double gwk_all_money;//儲值金额
        /**
         * now_time is a primitive long, so it reads 0 when not set, unlike the boxed Long in
         * MemberInfoResponse.
         */
        public long now_time;

        public String belongings_selfkeep;//寄存列表

        public String fullname;//全名
        public String mail;

        /**
         * 是否扫码会员成功
         */
        public boolean isScanMember;
    }

    /**
     * 会员卡列表
     */
    public static class DiscountCard implements Serializable{
        public String classmember_code;//会员卡编号
        public long expirydate;
        public String memclassname;//会员卡名称
    }

}
