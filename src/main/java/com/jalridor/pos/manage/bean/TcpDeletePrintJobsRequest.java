/*
 * Deletes one kitchen print job at a table and POS, recording a reason and remarks.
 */
package com.jalridor.pos.manage.bean;

public class TcpDeletePrintJobsRequest {
    public String userid;
    public int stores_id;
    public int table_flag;
    public String kitchen_id;
    public int pos_id;
    public String del_reason;
    public String del_remarks;
}
