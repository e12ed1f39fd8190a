/*
 * Request to revoke payment for a table order, with storeorder_id as an int and parent_order_id as
 * a string. The response holds only a status and a message.
 */
package com.jalridor.pos.manage.bean;

public class TangShiRevokePay {
    public static class TangShiRevokePayRequest {
        public int stores_id;
        public int table_flag;
        public int storeorder_id;
        public String parent_order_id;
        public String userid;
    }

    public static class TangShiRevokePayResponse {
        public int status;
        public String msg;
    }
}
