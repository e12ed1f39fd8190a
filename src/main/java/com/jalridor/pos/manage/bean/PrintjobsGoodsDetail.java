/*
 * Request and reply for a POS's print jobs; Response extends BaseResponse and adds a list of
 * Printjob records. Printjob is a non-static inner class, unlike Request and Response, so each
 * instance belongs to an enclosing PrintjobsGoodsDetail object.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * Description:
 */

public class PrintjobsGoodsDetail {
    public static class Request{
        public String userid;
        public int stores_id;
        public int pos_id;
    }

    public static class Response extends BaseResponse{
        public ArrayList<Printjob> list;
    }

    /**
     * Each job keeps dates in full and short forms (print_date and short_print_date, enterdate and
     * short_enterdate) and its payloads as JSON strings.
     */
    public class Printjob{
        public String type;
        public int pos_id;
        public String pos_ip;
        public String print_date;
        public String printer_ip;
        public String short_print_date;
        public String appinfo;

        public int stores_id;
        public int table_id;
        public String userid;
        public int is_printed;
        public String enterdate;
        public String short_enterdate;
        public int table_flag;
        public String table_flag_sn;
        public String print_app_json;
        public String pos_name;
        public String table_name;
        public String print_user_id;
        public String tcp_ipport;
        public String diff_miao;
        public String kitchen_id;
        public String insert_app_json;

        //续点的添加字段
        public int is_follow;


        /**
         * A nested object kept alongside the raw JSON strings; nothing here fills it from them.
         */
        public KitchenBeanNew kitchenBeanNew;


    }





}
