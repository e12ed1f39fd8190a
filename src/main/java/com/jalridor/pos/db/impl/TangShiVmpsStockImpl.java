/*
 * ORMLite DAO for TangShiVmpsStock rows with Integer ids. The class adds no methods, and the
 * constructor hands the connection source and table config to BaseDaoImpl, which does all the
 * work.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStock;

import java.sql.SQLException;

public class TangShiVmpsStockImpl extends BaseDaoImpl<TangShiVmpsStock,Integer> {
    public TangShiVmpsStockImpl(ConnectionSource connectionSource, DatabaseTableConfig<TangShiVmpsStock> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
