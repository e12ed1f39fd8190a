/*
 * Request and response for print-job records: the request names a user, store and POS, and the
 * response lists The180PrintJob entries.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class Select180PrintjobsRecord {
    /**
     * Declared without static, so creating one directly needs an enclosing
     * Select180PrintjobsRecord instance.
     */
    public class The180PrintJob {
        public int table_flag;
        public String table_flag_sn;
        public int pos_id;
        public String kitchen_id;
        public String enterdate;
    }

    public static class Request {
        public String userid;
        public int stores_id;
        public int pos_id;
    }

    public static class Response {
        public int status;
        public String msg;
        public ArrayList<The180PrintJob> list;
    }
}
