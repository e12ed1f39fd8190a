/*
 * ORMLite DAO for VoucherBean rows with Integer ids. The constructor passes the connection source
 * and table config to BaseDaoImpl, which provides every query and update method.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.order.bean.VoucherBean;

import java.sql.SQLException;

public class VoucherDaoImpl extends BaseDaoImpl<VoucherBean,Integer> {
    public VoucherDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<VoucherBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
