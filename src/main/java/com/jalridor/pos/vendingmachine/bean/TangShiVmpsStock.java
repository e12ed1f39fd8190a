/*
 * A row in an ORMLite table, accessed through TangShiVmpsStockImpl. It stores a
 * vending_delivery_id with its port_enterdate, payment descriptor text, isStock flag and
 * handOrAuto text. The database assigns id when the row is created.
 */
package com.jalridor.pos.vendingmachine.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.TangShiVmpsStockImpl;

@DatabaseTable(daoClass = TangShiVmpsStockImpl.class)
public class TangShiVmpsStock {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int vending_delivery_id;

    @DatabaseField
    public String port_enterdate;

    @DatabaseField
    public String global_pay_json;

    @DatabaseField
    public boolean isStock;

    @DatabaseField
    public String handOrAuto;

}
