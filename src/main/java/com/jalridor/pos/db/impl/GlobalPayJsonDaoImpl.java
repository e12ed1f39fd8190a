/*
 * ORMLite DAO for GlobalPayJson rows with Integer ids. It defines nothing beyond a constructor
 * that passes the connection source and table config to BaseDaoImpl.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.vendingmachine.bean.GlobalPayJson;

import java.sql.SQLException;

public class GlobalPayJsonDaoImpl extends BaseDaoImpl<GlobalPayJson, Integer> {
    public GlobalPayJsonDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<GlobalPayJson> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
