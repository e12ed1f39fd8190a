/*
 * Request to update an order's chosen payment date and its spoken or typed mark, keyed by
 * parent_order_sn. The response returns status, msg and table_flag.
 */
package com.jalridor.pos.dine.dinebean;

public class EditOrderInfo {
    public static class EditOrderInfoRequest {
        public String userid;
        public int stores_id;
        public String pay_success_date;//用户选择的时间： string
        public String pay_success_mark; //语音返回 ， 文字传递回
        public String parent_order_sn; //订单sn   ,parent_order_sn 为空时传 ubmit_order_sn
    }

    public static class EditOrderInfoResponse {
        public String msg;
        public int status;
        public int table_flag;
    }
}
