/*
 * Request and reply for the member status of the latest order on a table; the request names a
 * table_flag and the reply returns member_status.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:获取最新订单的会员状态
 */

public class OrderLastestMemberStatus {
    public static class MemberStatusRequest{
        public String userid;
        public int stores_id;
        public int table_flag;
    }

    public static class MemberStatusResponse{
        public int status;
        public String msg;
        public int member_status;
    }
}
