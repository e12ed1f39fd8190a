/*
 * Printer-POS close call: the request names user, store, POS and session by id, and the response
 * returns status, message, history_status and close_date as text.
 */
package com.jalridor.pos.manage.bean;

public class ClosePrinterPos {


    public static class ClosePrinterPosRequest {
        public String userid;

        public int stores_id;
        public int pos_id;
        public int pos_history_id;
    }

    public static class ClosePrinterPosResponse {

        /**
         * status : 1
         * msg : OK
         * history_status : 0
         * close_date : 2017-10-26 18:59:02
         */

        public int status;
        public String msg;
        public int history_status;
        public String close_date;
    }
}
