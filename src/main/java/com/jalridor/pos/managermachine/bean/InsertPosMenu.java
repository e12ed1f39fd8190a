/*
 * Request and response holders for saving a new POS menu. The request carries its name, JSON body,
 * save date, saving IP address and entering user, and the response returns a status and message.
 */
package com.jalridor.pos.managermachine.bean;

public class InsertPosMenu{


    public static class InserPosMenuRequest{
        public String userid;
        public String stores_id;
        public String menu_name;
        public String menu_json;
        public String last_save_date;
        public String last_save_ipaddress;
        public String enter_userid;
    }


    public static class InsertPosMenuResponse{
        public String msg;
        public int status;
    }
}
