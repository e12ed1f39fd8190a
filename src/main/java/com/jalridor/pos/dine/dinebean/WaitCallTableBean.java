/*
 * ORMLite entity that stores a per-table waitCall value, read and written through
 * WaitCallTableDaoImpl.
 */
package com.jalridor.pos.dine.dinebean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.WaitCallTableDaoImpl;

/**
 * 待转台台位
 */

@DatabaseTable(daoClass = WaitCallTableDaoImpl.class)
public class WaitCallTableBean {

    /**
     * The database generates id on insert, so leave it unset for new rows.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int table_id;

    /**
     * Stored as an int, while TableBean.waitCall is a boolean, so convert when copying between
     * them.
     */
    @DatabaseField
    public int waitCall;

    @DatabaseField
    public int table_cate_id;

}
