/*
 * Request and response holders for looking up dine-in orders to split. The request gives the user,
 * store, two keywords and a table flag, and the response returns a status, a message and a list of
 * DineRecord entries.
 */
package com.jalridor.pos.managermachine.bean;

import com.jalridor.pos.dine.dinebean.DineRecord;

import java.util.ArrayList;

public class SplitOrder{


    public static class SplitOrderRequest{
        public String userid;
        public int stores_id;
        public String keyword1;
        public String keyword2;
        public int table_flag;
    }

    public static class SplitOrderResponse{
        public String msg;
        public int status;
        public ArrayList<DineRecord> list;
    }
}
