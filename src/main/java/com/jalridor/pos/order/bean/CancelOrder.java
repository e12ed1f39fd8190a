/*
 * Payloads to cancel one order by store, user and order_sn; the reply carries only status and msg.
 */
package com.jalridor.pos.order.bean;

public class CancelOrder {
    public static class CancelOrderRequest
    {
        public int stores_id;//门店ID
        public String userid;//当前登陆用户的ID
        public String order_sn;//订单ID
    }
    public static class CancelOrderResponse {
        public int status;
        public String msg;

    }
}
