/*
 * Groups the request and reply for opening a till on a printer's POS. Both are static nested
 * classes, so each is created without an outer instance.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:打印机对应的pos开银
 */

public class OpenPrinterPos {
    public static class OpenPrinterPosRequest{
        public String userid;
        public int stores_id;
        public int pos_id;
        public int history_status;
        public int pos_history_id;
    }
    public static class OpenPrinterPosResponse{
        public int status;
        public String msg;
        public int pos_history_id;
        public String close_date;
        public int history_status;
    }
}
