/*
 * One page of POS session history: status, message, total count and the echoed firstRow and
 * listRows, plus a list of ConversationBean sessions. Each session carries ids, POS name, open and
 * close dates, isactive, username and type.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class ConversationHistoryResponse {
    /**
     * status : 1
     * msg : OK
     * count : 2
     * listRows : 20
     * firstRow : 0
     */

    public int status;
    public String msg;
    public int count;
    public int listRows;
    public int firstRow;
    public ArrayList<ConversationBean> list;

    /**
     * As the sample shows, close_date can come back as an empty string.
     */
    public static class ConversationBean {
        /**
         * pos_history_id : 145
         * pos_id : 10013087
         * pos_name : POS 14
         * open_date : 2017-09-25 15:04:47
         * close_date :
         * isactive : 0
         */

        public int pos_history_id;
        public int pos_id;
        public String pos_name;
        public String open_date;
        public String close_date;
        public int isactive;
        public String username;

        public int type;

        /**
         * Lists every field except type, with string fields quoted, in the form
         * ConversationBean{pos_history_id=145, pos_id=10013087, ...}.
         */
        @Override
        public String toString() {
            return "ConversationBean{" +
                    "pos_history_id=" + pos_history_id +
                    ", pos_id=" + pos_id +
                    ", pos_name='" + pos_name + '\'' +
                    ", open_date='" + open_date + '\'' +
                    ", close_date='" + close_date + '\'' +
                    ", isactive=" + isactive +
                    ", username='" + username + '\'' +
                    '}';
        }
    }

}
