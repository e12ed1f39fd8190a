/*
 * ORMLite DAO for AttrGoodsBean rows with Integer ids. It adds no methods of its own and passes
 * the connection source and table config to BaseDaoImpl, which may throw SQLException.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.AttrGoodsBean;

import java.sql.SQLException;

public class AttrGoodsDaoImpl extends BaseDaoImpl<AttrGoodsBean, Integer> {
    public AttrGoodsDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<AttrGoodsBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
