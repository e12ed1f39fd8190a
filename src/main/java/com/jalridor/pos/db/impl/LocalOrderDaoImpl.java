/*
 * ORMLite DAO for LocalOrderBean rows with Integer ids. It adds no methods and only hands the
 * connection source and table config to BaseDaoImpl.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.LocalOrderBean;

import java.sql.SQLException;

public class LocalOrderDaoImpl extends BaseDaoImpl<LocalOrderBean, Integer> {
    public LocalOrderDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<LocalOrderBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
