/*
 * ORMLite DAO for StoreBean rows with Integer ids. The constructor passes the connection source
 * and table config to BaseDaoImpl, which provides every query and update method.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.manage.bean.StoreBean;

import java.sql.SQLException;

public class StoreBeanDaoImpl extends BaseDaoImpl<StoreBean,Integer> {
    public StoreBeanDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<StoreBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
