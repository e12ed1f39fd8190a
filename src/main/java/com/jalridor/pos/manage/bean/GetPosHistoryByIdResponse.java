/*
 * Summary of a POS session as returned by the server. Top-level fields hold price totals, order
 * counts, cash_sum, gwk_all_price and online_date. Three breakdowns follow: list holds one
 * PayTypeMsg per payment type, online_data holds PayTypeMsg_Online entries, and order_type_arr
 * wraps OrderTypeBean entries with their overall totals. pos_history_info holds the session's own
 * open and close dates and prices, its login user and its POS name.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class GetPosHistoryByIdResponse {

    /**
     * status : 1
     * msg : OK
     * tuikuan_org_price : 0.5
     * shiji_org_price : 221.5
     * sell_price : 8.5
     * jing_org_price : 219
     * all_order : 3
     * del_order_count : 0
     * tuikuan_order : 1
     * list : [{"tplpay_id":12,"pos_type":0,"pay_name":"现金","shiji_price_sum":12,"shiji_tuikuan_price_sum":0,"shiji_tuikuan_order":0,"all_order_id":2,"gouwuka_price":11.5},{"tplpay_id":6,"pos_type":1,"pay_name":"刷卡","shiji_price_sum":209.5,"shiji_tuikuan_price_sum":0,"shiji_tuikuan_order":0,"all_order_id":1,"gouwuka_price":208}]
     * gwk_all_price : 0.5
     * online_date :
     */

    public int status;
    public String msg;
    public double tuikuan_org_price;
    public double shiji_org_price;
    public double sell_price;
    public double jing_org_price;

    public PosHistoryInfo pos_history_info;


    public int all_order;
    public int del_order_count;
    public int tuikuan_order;

    public double cash_sum;
    public String online_date;

    public double gwk_all_price;
    public ArrayList<PayTypeMsg> list;
    public ArrayList<PayTypeMsg_Online> online_data;
    public PosOrderTypeMsg order_type_arr;

    /**
     * PayTypeMsg, PayTypeMsg_Online, PosOrderTypeMsg and PosHistoryInfo are non-static inner
     * classes needing an enclosing response instance; only OrderTypeBean is static and can be
     * created on its own.
     */
    public class PayTypeMsg {
        /**
         * tplpay_id : 12
         * pos_type : 0
         * pay_name : 现金
         * shiji_price_sum : 12
         * shiji_tuikuan_price_sum : 0
         * shiji_tuikuan_order : 0
         * all_order_id : 2
         * gouwuka_price : 11.5
         */

        public int tplpay_id;
        public int pos_type;
        public String pay_name;
        public double shiji_price_sum;
        public double shiji_tuikuan_price_sum;
        public int shiji_tuikuan_order;
        public int all_order_id;
        public double gouwuka_price;
    }

    public class PayTypeMsg_Online{
        /**
         * id : 0
         * name : 堂食
         * count : 7
         * yingye_money : 60
         * gwk_price : 54
         */

        public int id;
        public String name;
        public int count;
        public double yingye_money;
        public double gwk_price;
    }


    /**
     * Pairs the per-type OrderTypeBean list with overall yingye_price and gwk_price, the same two
     * money fields each OrderTypeBean carries.
     */
    public class PosOrderTypeMsg{
        public ArrayList<OrderTypeBean> list;
        public double yingye_price;
        public double gwk_price;
    }

    public static class OrderTypeBean{
        public int id;
        public String name;
        public int count;
        public double yingye_price;
        public double gwk_price;
    }

    /**
     * Beyond the sample's fields, this also holds pos_login_username, pos_login_userid and
     * pos_name.
     */
    public class PosHistoryInfo {
        /**
         * pos_history_id : 2
         * pos_id : 100026886
         * cash_control : 0
         * open_price : 0
         * close_price : 0
         * open_date : 2018-07-17 11:44:00
         * close_date : 2018-07-17 11:44:00
         * qu_price_sum : 220
         * isactive : 1
         * cun_price_sum : 0
         */

        public int pos_history_id;
        public int pos_id;
        public int cash_control;
        public double open_price;
        public double close_price;
        public String open_date;
        public String close_date;
        public String pos_login_username;
        public String pos_login_userid;
        public String pos_name;
        public double qu_price_sum;
        public int isactive;
        public double cun_price_sum;
    }
}
