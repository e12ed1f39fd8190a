/*
 * Request and response holders for splitting a whole order, naming the source table_flag and the
 * new_table_flag, answered with a status and message.
 */
package com.jalridor.pos.managermachine.bean;

public class SplitOrderAll{


    public static class SplitOrderAllRequest{
        public String userid;
        public int stores_id;
        public int table_flag;
        public int new_table_flag;
    }

    public static class SplitOrderAllResponse{
        public String msg;
        public int status;
    }
}
