/*
 * Request and response for listing the emails already sent to a member. Each SendEmailMem holds
 * the recipient, subject, send time, operator and share-image fields.
 */
package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

public class EmailRecord {
    /**
     * Non-static inner class, so creating one with new needs an enclosing EmailRecord instance,
     * even though EmailRecordResponse lists it.
     */
    public class SendEmailMem {
        public String e_mail;
        public String msubject; // 主题
        public String sentdate; // 发送时间
        public String send_username; // 操作人昵称
        public String senduserid; //操作人
        public String countrycode;
        public String mobilenum; //对象手机号
        public String img_url; //文字组件+单个大图组件合并，分享缩略图地址
        public String collect_id; //长图图片
        public String msg;
    }

    public static class EmailRecordRequest {
        public String userid;
        public int stores_id;
        public String memappid;// 单个会员id：promotionid：单个发送
    }

    public static class EmailRecordResponse {
        public int status;   //  status: 是否存在当前页数据，状态码： 250
        public String msg;  //返回的信息。例如：没有当前页数据
        public ArrayList<SendEmailMem> list;
    }
}
