/*
 * Request and reply for linking an order to a member; the request gives the parent order id as a
 * string and the member id as an int.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:设置订单关联会员
 */

public class OrderAssociateMember {
    public static class OrderAssociateMemberRequest{
        public String userid;
        public int stores_id;
        public String parent_order_id;
        public int memappid;
    }

    public static class OrderAssociateMemberResponse{
        public int status;
        public String msg;
    }
}
