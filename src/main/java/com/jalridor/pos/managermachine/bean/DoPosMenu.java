/*
 * Request and response holders for a POS menu operation. The request carries the menu id, user,
 * store, name, JSON body, an int type and a list of ids, and the response returns a status and
 * message.
 */
package com.jalridor.pos.managermachine.bean;

import java.util.ArrayList;

public class DoPosMenu{


    public static class DoPosMenuRequest{
        public int id;
        public String userid;
        public String stores_id;
        public String menu_name;
        public String menu_json;
        public int type;
        /**
         * ids starts as an empty list, so it is not null unless it is reassigned.
         */
        public ArrayList<Integer> ids=new ArrayList<>();
    }

    public static class DoPosMenuResponse{
        public String msg;
        public int status;
    }
}
