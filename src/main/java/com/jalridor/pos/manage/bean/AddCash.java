/*
 * Cash deposit call: the request carries user, store, POS, session, type, amount and note, and the
 * response returns the status, the resulting cash_sum and a message.
 */
package com.jalridor.pos.manage.bean;

public class AddCash {

    public static class AddRequest{
        public String userid;
        public int stores_id,pos_id,pos_history_id,type;
        public double price;
        public String intro;
    }

    public static class AddResponse{

        /**
         * status : 1
         * cash_sum : 38
         * msg : 存入成功
         */

        public int status;
        public double cash_sum;
        public String msg;
    }
}
