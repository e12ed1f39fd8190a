/*
 * ORMLite DAO for GoodsCategoryBean rows with Integer ids. The constructor forwards the connection
 * source and table config, and all queries come from BaseDaoImpl.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.GoodsCategoryBean;

import java.sql.SQLException;

public class GoodsCategoryDaoImpl extends BaseDaoImpl<GoodsCategoryBean, Integer> {
    public GoodsCategoryDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<GoodsCategoryBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
