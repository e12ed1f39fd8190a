/*
 * ORMLite DAO for KitchenGoodsNew keyed by Integer. It only forwards the connection source and
 * table config to BaseDaoImpl and declares no queries of its own.
 */
package com.jalridor.pos.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;

import java.sql.SQLException;

public class KitchenGoodsNewDaoImpl extends BaseDaoImpl<KitchenGoodsNew, Integer> {
    public KitchenGoodsNewDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<KitchenGoodsNew> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
