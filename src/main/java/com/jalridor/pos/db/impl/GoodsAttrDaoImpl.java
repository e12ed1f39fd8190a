/*
 * ORMLite DAO for GoodsAttrBean keyed by Integer. It inherits all behaviour from BaseDaoImpl and
 * passes up any SQLException thrown while it is being built.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.GoodsAttrBean;

import java.sql.SQLException;

public class GoodsAttrDaoImpl extends BaseDaoImpl<GoodsAttrBean, Integer> {
    public GoodsAttrDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<GoodsAttrBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
