/*
 * ORMLite DAO for LocalModeOrderBean keyed by Integer. It is a bare BaseDaoImpl subclass that
 * forwards the connection source and table config and lets SQLException propagate.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.LocalModeOrderBean;

import java.sql.SQLException;

public class LocalModeOrderDaoImpl extends BaseDaoImpl<LocalModeOrderBean, Integer> {
    public LocalModeOrderDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<LocalModeOrderBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
