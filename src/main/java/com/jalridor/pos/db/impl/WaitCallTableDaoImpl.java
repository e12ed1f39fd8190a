/*
 * ORMLite DAO for WaitCallTableBean rows with Integer ids. The class adds no methods, and the
 * constructor hands the connection source and table config to BaseDaoImpl, which does all the
 * work.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.dine.dinebean.WaitCallTableBean;

import java.sql.SQLException;

public class WaitCallTableDaoImpl extends BaseDaoImpl<WaitCallTableBean,Integer> {
    public WaitCallTableDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<WaitCallTableBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
