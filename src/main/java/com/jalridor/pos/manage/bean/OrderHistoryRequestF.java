/*
 * Filters for an order history query: user and store, POS, a listRows and firstRow paging window,
 * a date range, order status, table number, cashier, wait number and order number.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:历史订单
 */

public class OrderHistoryRequestF {
    public String userid;
    public int stores_id;
    public int pos_id;
    public int listRows;
    public int firstRow;
    public String startdate;
    public String enddate;
    public int order_status;
    //短台号，堂食
    public String short_table_flag_sn;
    //收银员userid
    public int pos_cashier_userid;
    //实体RFID
    public String wait_num;
    public String order_sn;
}
