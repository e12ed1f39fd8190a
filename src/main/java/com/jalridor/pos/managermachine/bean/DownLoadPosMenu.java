/*
 * Request, response and item holders for fetching a store's POS menus. The request names a user
 * and a store, and the response returns a status, a message, a sql string and a list of saved menu
 * entries. Each entry records the menu's JSON body with who saved or entered it, when, from which
 * IP address, and its sort order.
 */
package com.jalridor.pos.managermachine.bean;

import java.util.ArrayList;

public class DownLoadPosMenu{


    public static class DownLoadPosMenuRequest{
        public String userid;
        public String stores_id;
    }

    public static class DownLoadPosResponse{
        public String msg;
        public int status;
        public String sql;
        /**
         * list has no initial value, so it stays null until something fills it.
         */
        public ArrayList<PosMenuItem> list;
    }

    public static class PosMenuItem{
        public int id;
        public String stores_id;
        public String menu_name;
        public String menu_json;
        public String last_save_date;
        public String last_save_ipaddress;
        public String save_userid;
        public String enter_date;
        public String enter_userid;
        public String sortorder;
    }
}
