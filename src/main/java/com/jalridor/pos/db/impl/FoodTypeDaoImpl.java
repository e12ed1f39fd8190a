/*
 * ORMLite DAO for FoodTypeBean with Integer ids. Every operation comes from BaseDaoImpl, and the
 * constructor only forwards its two arguments to it.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.FoodTypeBean;

import java.sql.SQLException;

public class FoodTypeDaoImpl extends BaseDaoImpl<FoodTypeBean, Integer> {
    public FoodTypeDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<FoodTypeBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
