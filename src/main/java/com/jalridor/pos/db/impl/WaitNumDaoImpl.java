/*
 * ORMLite DAO for WaitNumBean rows with Integer ids. The constructor passes the connection source
 * and table config to BaseDaoImpl, which provides every query and update method.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.managermachine.bean.WaitNumBean;

import java.sql.SQLException;

public class WaitNumDaoImpl extends BaseDaoImpl<WaitNumBean,Integer> {
    public WaitNumDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<WaitNumBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
