/*
 * ORMLite-persisted row that pairs a store order id with its payment JSON string and a
 * table_flag_sn value.
 */
package com.jalridor.pos.vendingmachine.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.GlobalPayJsonDaoImpl;

@DatabaseTable(daoClass = GlobalPayJsonDaoImpl.class)
public class GlobalPayJson {
    @DatabaseField
    public int storeorder_id;

    @DatabaseField
    public String global_pay_json;

    @DatabaseField
    public String table_flag_sn;

    /**
     * Assigned by the database on insert; the class has no accessor for it.
     */
    @DatabaseField(generatedId = true)
    private int id;
}
