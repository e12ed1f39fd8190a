/*
 * ORMLite DAO for KitchenBeanNew rows with Integer ids. All reads and writes are inherited from
 * BaseDaoImpl, which receives the connection source and table config.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.manage.bean.KitchenBeanNew;

import java.sql.SQLException;

public class KitchenBeanNewDaoImpl extends BaseDaoImpl<KitchenBeanNew, Integer> {
    public KitchenBeanNewDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<KitchenBeanNew> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
