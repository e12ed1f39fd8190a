package com.jalridor.pos.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.lang.reflect.Constructor;
import java.sql.SQLException;

/**
 * Builds a DAO for one table config without ORMLite's DaoManager cache. DaoManager hands back the
 * DAO it already made for a class, whatever table name the new config carries, while
 * DataBaseHelper keeps one table per store and timestamp for the same class.
 */
public class UnlimitDaoManager {

    /**
     * Uses the daoClass named in the class's @DatabaseTable, built with its (ConnectionSource,
     * DatabaseTableConfig) constructor; a class without one gets a plain BaseDaoImpl.
     */
    public static <T> Dao<T, ?> createDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
        Class<T> dataClass = tableConfig.getDataClass();
        DatabaseTable databaseTable = dataClass.getAnnotation(DatabaseTable.class);
        if (databaseTable == null || databaseTable.daoClass() == Void.class || databaseTable.daoClass() == BaseDaoImpl.class) {
            return new BaseDaoImpl<T, Object>(connectionSource, tableConfig) {
            };
        }
        try {
            Constructor<?> constructor = databaseTable.daoClass().getConstructor(ConnectionSource.class, DatabaseTableConfig.class);
            @SuppressWarnings("unchecked")
            Dao<T, ?> dao = (Dao<T, ?>) constructor.newInstance(connectionSource, tableConfig);
            return dao;
        } catch (Exception e) {
            throw new SQLException("Could not create dao for " + tableConfig.getTableName(), e);
        }
    }
}
