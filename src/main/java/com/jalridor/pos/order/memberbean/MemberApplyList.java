/*
 * Shapes a keyword search request for one store and user, and its reply. The reply carries the
 * applications, each a MemberApplyBean, plus a class_list of MemberCardBean entries. Each
 * application also holds its own card, tag and do-type lists. Fields are set by direct assignment,
 * and every list except alDoType starts as null.
 */
package com.jalridor.pos.order.memberbean;

import com.jalridor.pos.manage.bean.DoTypeBean;
import com.jalridor.pos.manage.bean.MemberTag;

import java.util.ArrayList;

// 顾客申请开卡的列表
public class MemberApplyList {

    public static class MemberApplyListRequest {

        public int stores_id;
        public String userid;
        public String keyword;
    }

    public static class MemberApplyListReponse {

        public int status;
        public String msg;
        public ArrayList<MemberApplyBean> list;
        public ArrayList<MemberCardBean> class_list;
    }

    public static class MemberApplyBean {

        public int memappid;         //会员申请ID
        public String enter_userid;  //录入会员申请的用户ID
        public String enter_type;    //录入方式：1，用户自己登记； 2，商商家代为登记； 3，从设备获取；
        public String member_code;
        public String do_type;       //开通类型（1、8与7互斥，只能要么先办会员卡，要么先开通账号）：1，申请会员账号；2，申请会员卡；3-7，其他模块如直播等； 8,服务性操作：申请开通账号并同时申请开会员卡
        public String rmkseenbyapplicant;
        public String name;
        public String fullname;
        public String firstname;
        public String surname;
        public String icon;
        public String localIcon;
        public String mobilenum;
        public String e_mail;
        public String gender;      //性别：M; F;
        public String birthday;    //年月日
        public String idcard;
        public String belongings_selfkeep;    //放贵重物品，应该有在保管箱之类的标签
        public String submitdate;            //提交时间
        public String userid;
        public String pos_id;
        public String all_sell_price;

        public int collectid;
        public int statusid;        //记录状态：1，待处理； 2，已处理 ，3，拒绝

        public int order_count;
        public int set_send_time;
        public boolean isSelect;
        public boolean isCheck;

        public String       emailtext;
        public String       send_email_msg;
        public int              whatsapp_num;
        public int              email_id;
        public String       msubject;
        public int              email_num;

        public String strRefuseReason;
        public String strRemarks;
        public String tagsStr;

        public ArrayList<MemberCardBean> class_list;
        public ArrayList<MemberCardBean> gmuc_list;
        public ArrayList<MemberTag> keyword_list;
        public ArrayList<MemberTag> store_member_keyword_list;
        /**
         * Created empty with each bean, so it can be added to without a null check, while the
         * other lists stay null until assigned.
         */
        public ArrayList<DoTypeBean> alDoType = new ArrayList<>();
    }

    /**
     * Card class entry, used by the reply's class_list and by each application's class_list and
     * gmuc_list.
     */
    public static class MemberCardBean {

        public int memclass_id;
        public String memclassname;
        public String startdate;
        public String enddate;
        public String carcode;

        public String status;
        public String status_text;
        public String classmember_code;
        public String approvedate;
        public String expirydate;
        public int status1;
        public int hyzt;
        public int statusid;
        public int isdefault;

        public boolean isSelected;

        /**
         * As the only constructor, it requires all six values for new instances; the member_code
         * argument is stored in carcode, and every other field keeps its default of null, 0 or
         * false.
         */
        public MemberCardBean(int memclass_id, String memclassname, String startdate, String enddate, String member_code, boolean isSelected) {
            this.memclass_id = memclass_id;
            this.memclassname = memclassname;
            this.startdate = startdate;
            this.enddate = enddate;
            this.carcode = member_code;
            this.isSelected = isSelected;
        }
    }
}
