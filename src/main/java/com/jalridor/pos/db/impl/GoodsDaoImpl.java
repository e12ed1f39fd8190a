/*
 * ORMLite DAO for GoodsBean keyed by Integer. It adds no methods and lets BaseDaoImpl's
 * constructor validate the table config and throw SQLException.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.GoodsBean;

import java.sql.SQLException;

public class GoodsDaoImpl extends BaseDaoImpl<GoodsBean, Integer> {
    public GoodsDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<GoodsBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
