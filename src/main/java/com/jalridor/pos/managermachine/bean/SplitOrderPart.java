/*
 * Request and response holders for a partial order split, naming a source table_flag, a
 * new_table_flag and one cart_id, answered with a status and message.
 */
package com.jalridor.pos.managermachine.bean;

public class SplitOrderPart{


    public static class SplitOrderPartRequest{
        public String userid;
        public int stores_id;
        public int table_flag;
        public int new_table_flag;
        public int cart_id;
    }

    public static class SplitOrderPartResponse{
        public String msg;
        public int status;
    }
}
