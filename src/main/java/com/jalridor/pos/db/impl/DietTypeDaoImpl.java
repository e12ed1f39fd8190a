/*
 * ORMLite DAO for DietTypeBean keyed by Integer. It has no extra queries and only hands the
 * connection source and table config to BaseDaoImpl.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.DietTypeBean;

import java.sql.SQLException;

public class DietTypeDaoImpl extends BaseDaoImpl<DietTypeBean, Integer> {
    public DietTypeDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DietTypeBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
