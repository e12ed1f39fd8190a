/*
 * ORMLite DAO for MealMenuData rows with Integer ids. The constructor passes the connection source
 * and table config to BaseDaoImpl, which provides every query and update method.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.managermachine.bean.MealMenuData;

import java.sql.SQLException;

public class MealMenuDataImpl extends BaseDaoImpl<MealMenuData,Integer> {
    public MealMenuDataImpl(ConnectionSource connectionSource, DatabaseTableConfig<MealMenuData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
