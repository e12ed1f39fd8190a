/*
 * ORMLite DAO for InsertVendingLog rows keyed by Integer. It adds nothing to BaseDaoImpl, and a
 * SQLException from the superclass constructor reaches the caller.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLog;

import java.sql.SQLException;

public class InsertVendingLogDaoImpl extends BaseDaoImpl<InsertVendingLog, Integer> {
    public InsertVendingLogDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<InsertVendingLog> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
