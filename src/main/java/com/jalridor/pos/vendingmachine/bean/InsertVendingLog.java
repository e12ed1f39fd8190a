/*
 * ORMLite-persisted copy of a vending log entry. It holds the same data as InsertVendingLogRequest
 * except userid and stores_id, and adds a generated id and an isUpdate flag.
 */
package com.jalridor.pos.vendingmachine.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.InsertVendingLogDaoImpl;

@DatabaseTable(daoClass = InsertVendingLogDaoImpl.class)
public class InsertVendingLog {
    /**
     * Generated by the database on insert, so new objects leave it at zero until stored.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int storeorder_id;

    @DatabaseField
    public int vending_delivery_id;

    @DatabaseField
    public String n1;

    @DatabaseField
    public String n2;

    @DatabaseField
    public String pos_ip;

    @DatabaseField
    public int pos_id;

    @DatabaseField
    public int vending_id;

    @DatabaseField
    public String goods_id;

    @DatabaseField
    public String goods_name;

    @DatabaseField
    public int qty;

    @DatabaseField
    public String port_enterdate;

    @DatabaseField
    public int log_status;

    @DatabaseField
    public int table_flag;

    @DatabaseField
    public String global_pay_json;

    @DatabaseField
    public String responsetext;

    /**
     * Not part of InsertVendingLogRequest; it exists only in the stored row and defaults to false.
     */
    @DatabaseField
    public boolean isUpdate;
}
