/*
 * ORMLite DAO for ReserveOrderMsgBean rows with Integer ids. The class adds no methods, and the
 * constructor hands the connection source and table config to BaseDaoImpl, which does all the
 * work.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.ReserveOrderMsgBean;

import java.sql.SQLException;

public class ReserveOrderMsgDaoImpl extends BaseDaoImpl<ReserveOrderMsgBean,Integer> {
    public ReserveOrderMsgDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<ReserveOrderMsgBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
