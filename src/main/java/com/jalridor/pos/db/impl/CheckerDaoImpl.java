/*
 * Plain ORMLite DAO for CheckerBean with Integer ids. The constructor forwards its connection
 * source and table config to BaseDaoImpl and lets any SQLException pass up to the caller.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.CheckerBean;

import java.sql.SQLException;

public class CheckerDaoImpl extends BaseDaoImpl<CheckerBean, Integer> {
    public CheckerDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<CheckerBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
