/*
 * Print-job payload in which every id is a string and the app data travel as separate string
 * fields.
 */
package com.jalridor.pos.manage.bean;

public class TcpSetPrintJobRequest {
    public String userid;
    public String stores_id;
    public String table_flag;
    public String kitchen_id;
    public String pos_id;
    public String pos_ip;
    public String appinfo;
    public String recieve_app_json;
    public String print_app_json;
    public String printer_ip;
    /**
     * Defaults to 1, so a request that never sets it still sends that value.
     */
    public int insert_type = 1;
    public String insert_app_json;
    public String del_reason;
}
