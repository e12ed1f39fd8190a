/*
 * Payloads for checking selected cards for a store and table mode, and for listing cards. The list
 * reply adds a total and CartDetails.MyCardBean entries to status and msg.
 */
package com.jalridor.pos.order.bean;

import com.jalridor.pos.dine.dinebean.CartDetails;

import java.util.ArrayList;

public class CheckCardBySelect {
    public static class CheckCardBySelectRequest {
        public int stores_id;//门店ID
        public String userid;//当前登陆用户的ID
        public int table_flag;
    }

    public static class CheckCardBySelectResponse {
        public int status;
        public String msg;
    }

    public static class GetCardListResponse {
        public int status;
        public String msg;
        public double card_price_all;
        public ArrayList<CartDetails.MyCardBean> card_arr;
    }
}
