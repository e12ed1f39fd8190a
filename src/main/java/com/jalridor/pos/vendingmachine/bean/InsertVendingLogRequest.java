/*
 * Fields sent for one vending log entry. InsertVendingLog stores the same values except userid and
 * stores_id. stores_id is a String here, while the other requests use an int.
 */
package com.jalridor.pos.vendingmachine.bean;

public class InsertVendingLogRequest {
    public String userid;
    public int storeorder_id;
    public String stores_id;
    public int vending_delivery_id;
    public String n1;
    public String n2;
    public String pos_ip;
    public int pos_id;
    public int vending_id;
    public String goods_id;
    public String goods_name;
    public int qty;
    public String port_enterdate;
    public int table_flag;
    public int log_status;
    public String global_pay_json;
    public String responsetext;
}
