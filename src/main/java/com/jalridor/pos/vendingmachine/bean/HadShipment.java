/*
 * ORMLite row recording a vending delivery id with an insertTime long; no time unit is fixed here.
 */
package com.jalridor.pos.vendingmachine.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.HadShipmentImpl;

@DatabaseTable(daoClass = HadShipmentImpl.class)
public class HadShipment {
    @DatabaseField
    public int vending_delivery_id;

    @DatabaseField
    public long insertTime;

    /**
     * Set by the database when the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
}
