/*
 * A row in an ORMLite table, accessed through VendingGoodsDataImpl. It stores vendingGoodsJson
 * text with its storeorder_id and a long inputDate, and the database assigns id when the row is
 * created.
 */
package com.jalridor.pos.vendingmachine.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.VendingGoodsDataImpl;

@DatabaseTable(daoClass = VendingGoodsDataImpl.class)
public class VendingGoodsData {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int storeorder_id;

    @DatabaseField
    public long inputDate;

    @DatabaseField
    public String vendingGoodsJson;

}
