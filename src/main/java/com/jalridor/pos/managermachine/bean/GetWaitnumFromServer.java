/*
 * Request and response holders for asking for the wait number tied to a user order number; the
 * response returns it as a string along with a status and message.
 */
package com.jalridor.pos.managermachine.bean;

public class GetWaitnumFromServer{


    public static class GetWaitnumFromServerRequest{
        public String userid;
        public int stores_id;
        public String user_order_sn;
    }

    public static class GetWaitnumFromSereverResponse{
        public String msg;
        public int status;
        public String wait_num;
    }
}
