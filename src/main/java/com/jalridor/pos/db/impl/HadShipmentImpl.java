/*
 * ORMLite DAO for HadShipment rows with Integer ids. It is a bare BaseDaoImpl subclass whose
 * constructor only forwards the connection source and table config.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.vendingmachine.bean.HadShipment;

import java.sql.SQLException;

public class HadShipmentImpl extends BaseDaoImpl<HadShipment, Integer> {
    public HadShipmentImpl(ConnectionSource connectionSource, DatabaseTableConfig<HadShipment> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
