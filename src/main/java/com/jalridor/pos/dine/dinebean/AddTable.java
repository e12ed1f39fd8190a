/*
 * Request to open a table with a party size, remark, buyer and initial goods list. The response
 * declares its own status and msg instead of extending BaseResponse, and returns the table_flag
 * that the cart requests in this package carry.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.order.bean.CreateOrderRequest;

import java.util.ArrayList;

public class AddTable {
    public static class AddTableRequest {
        public String userid;
        public int stores_id;
        public int people;
        public int table_id;
        public int buyer_id;
        public String remark;
        public ArrayList<CreateOrderRequest.CartGoods> list;
    }

    public static class AddTableResponse {
        public int status;
        public String msg;
        public int table_flag;
    }
}
