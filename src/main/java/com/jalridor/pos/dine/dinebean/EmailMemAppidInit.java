package com.jalridor.pos.dine.dinebean;

import java.io.Serializable;
import java.util.ArrayList;

public class EmailMemAppidInit {
    public static class EmailMemAppidInitRequest {
        public String userid;
        public int stores_id;
        public String promotionid;// 活动id （从活动列表获取）
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing EmailMemAppidInit
     * instance.
     */
    public class EmailMem implements Serializable {
        public int id;
        public int memappid;
        public String fullname;
        public String e_mail;
        public String mobilenum;
        public String countrycode;
        public String belongings_selfkeep;  //0 通讯录新增 1 后台新增 2 pos端改桌号时新增
        public String send_whatsapp_msg;
        //send_whatsapp_msg为 null或者''  代表没发送
        public String msg; //这里传递 "" 或者 "0" 的话， 表示没有发送 ； 非0的话表示 其中一个失败， 同msg。 若全部成功返回为 "全部成功"
        public String send_email_msg;
        public int set_send_time;
        public String emailtext; // 内容(直接显示)
        public String msubject; //主题
        public String firstname;
        public String surname;
        public int status; //状态码( 原来0 标记为未使用这个memappid ; 改版后 0 表示可用这个memappid 1 表示已经使用这个memappid 2 表示id为错误语句 3 表示id已经存在)
        public String collect_id; //长图图片
        public String img_url; //文字组件+单个大图组件合并，分享缩略图地址
    }

    /**
     * emailbatchid here matches the field of the same name in EmailInsertRequest and
     * EmailSetSendRequest.
     */
    public static class EmailMemAppidInitResponse {
        public int status;
        public String msg;
        public ArrayList<EmailMem> memappid_arr;
        public ArrayList<EmailMem> update_arr;
        public String emailbatchid;
    }
}
