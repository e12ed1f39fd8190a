/*
 * An ORMLite table, accessed through VendDeliveryNumDaoImpl, holding one vending_delivery_id per
 * row under an id the database generates.
 */
package com.jalridor.pos.vendingmachine.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.VendDeliveryNumDaoImpl;

@DatabaseTable(daoClass = VendDeliveryNumDaoImpl.class)
public class VendDeliveryNum {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int vending_delivery_id;

}
