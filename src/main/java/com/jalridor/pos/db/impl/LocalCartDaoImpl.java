/*
 * ORMLite DAO for LocalCartBean rows with Integer ids. The constructor passes both arguments to
 * BaseDaoImpl, and every operation comes from that superclass.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.sql.SQLException;

public class LocalCartDaoImpl extends BaseDaoImpl<LocalCartBean, Integer> {
    public LocalCartDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<LocalCartBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
