/*
 * Static helpers that read and write the local store, POS machine, payment type and voucher tables
 * through ORMLite DAOs taken from the DataBaseHelper singleton. Each call first asks the helper
 * for the latest DAO of a bean class, and most calls create one when none exists. Bulk inserts
 * turn autocommit off, set a savepoint and pass the rows to createAll, which commits them together
 * or rolls them back. Most methods catch and drop every exception, so a failure shows only as a
 * null result or an unchanged table.
 */
package com.jalridor.pos.db.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.VoucherBean;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds no state. Every call gets the helper again from the Context, so the methods do not depend
 * on one another or on the order they are called in.
 */
public class DBPosUtils {

    /*********************** 门店数据操作 ***********************/

    /**
     * 批量插入门店信息
     *
     * @param context
     * @param storeBeanArraylist
     */
    public static void insertStoreBeans(Context context, ArrayList<StoreBean> storeBeanArraylist) {
        // Every error lands in the empty catch, including a batch that createAll rolled back, so
        // the caller cannot tell whether any rows were stored.
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            // getLastDao can return null. A DAO is then created with 0 as its second argument, and
            // the insert is skipped only if that also gives null.
            Dao<StoreBean, Integer> lastDao = helper.getLastDao(StoreBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(StoreBean.class, 0);
            }
            if (lastDao != null) {
                // Autocommit is turned off and a savepoint is set so all rows go in with one
                // commit. An exception partway through rolls back the rows inserted so far.
                AndroidDatabaseConnection adc = new AndroidDatabaseConnection(helper.getWritableDatabase(), true);
                lastDao.setAutoCommit(adc, false);
                Savepoint savePoint = adc.setSavePoint("pointName");

                // Each bean's goods_type_list is turned into JSON text in goods_type_list_json
                // before insertion, so the list itself is not a stored column. A null list is
                // written as the JSON literal null.
                if (storeBeanArraylist != null) {
                    for (StoreBean storeBean : storeBeanArraylist) {
                        storeBean.goods_type_list_json = new Gson().toJson(storeBean.goods_type_list);
                    }
                }
                createAll(lastDao, adc, savePoint, storeBeanArraylist);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 查询门店信息
     *
     * @param context
     * @return
     */
    public static List<StoreBean> getStoreBeans(Context context) {
        // Returns all store rows with no filter. It returns null, not an empty list, when no DAO
        // can be had or the query throws.
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<StoreBean, Integer> lastDao = helper.getLastDao(StoreBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(StoreBean.class, 0);
            }
            if (lastDao != null) {
                return lastDao.queryBuilder().query();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 删除门店信息
     *
     * @param context
     */
    public static void deleteStoreBeans(Context context) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<StoreBean, Integer> lastDao = helper.getLastDao(StoreBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(StoreBean.class, 0);
            }
            if (lastDao != null) {
                DeleteBuilder<StoreBean, Integer> deleteBuilder = lastDao.deleteBuilder();
                // The delete builder gets no where clause, so every store row is removed, whatever
                // its stores_id.
                deleteBuilder.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更具门店id更新门店数据
     *
     * @param context
     * @param stores_id
     * @param dinnerCharge
     * @param takeoutCharge
     */
    public static void updateStoreServiceCharge(Context context, int stores_id, double dinnerCharge, double takeoutCharge) {
        // Only rows whose stores_id equals the argument change. An unknown id updates zero rows
        // and raises no error.
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<StoreBean, Integer> lastDao = helper.getLastDao(StoreBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(StoreBean.class, 0);
            }
            if (lastDao != null) {
                UpdateBuilder<StoreBean, Integer> updateBuilder = lastDao.updateBuilder();
                Where<StoreBean, Integer> where = updateBuilder.where();
                where.eq("stores_id", stores_id);

                // Both charge columns are set on the same builder and sent as one UPDATE, so they
                // change together for the matched rows or not at all.
                updateBuilder.updateColumnValue("pos_tangshi_service_charge", dinnerCharge);
                updateBuilder.updateColumnValue("pos_waimai_service_charge", takeoutCharge);

                updateBuilder.update();
            }
        } catch (Exception e) {
        }

    }

    /**
     * 更新门店的会员价开关
     *
     * @param context
     * @param stores_id
     * @param memberIsEat
     */
    public static void updateMemberRentPriceSwitch(Context context, int stores_id, int memberIsEat) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<StoreBean, Integer> lastDao = helper.getLastDao(StoreBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(StoreBean.class, 0);
            }
            if (lastDao != null) {
                UpdateBuilder<StoreBean, Integer> updateBuilder = lastDao.updateBuilder();
                Where<StoreBean, Integer> where = updateBuilder.where();
                where.eq("stores_id", stores_id);

                // memberIsEat is written unchanged into pos_member_rentprice. No range check is
                // made on the int.
                updateBuilder.updateColumnValue("pos_member_rentprice", memberIsEat);

                updateBuilder.update();
            }
        } catch (Exception e) {
        }
    }


    /*********************** 机器数据操作 ***********************/

    /**
     * 批量插入机器信息
     *
     * @param context
     * @param posBeanArraylist
     */
    public static void insertPosBeans(Context context, ArrayList<PosBean> posBeanArraylist) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<PosBean, Integer> lastDao = helper.getLastDao(PosBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(PosBean.class, 0);
            }
            if (lastDao != null) {
                // Same batch path as insertStoreBeans, but the PosBean rows go in as they are,
                // with no JSON field to fill first.
                AndroidDatabaseConnection adc = new AndroidDatabaseConnection(helper.getWritableDatabase(), true);
                lastDao.setAutoCommit(adc, false);
                Savepoint savePoint = adc.setSavePoint("pointName");

                createAll(lastDao, adc, savePoint, posBeanArraylist);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 查询机器信息
     *
     * @param context
     * @return
     */
    public static List<PosBean> getPosBeans(Context context, int storesId, String queryPosName) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<PosBean, Integer> lastDao = helper.getLastDao(PosBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(PosBean.class, 0);
            }
            if (lastDao != null) {
                QueryBuilder<PosBean, Integer> queryBuilder = lastDao.queryBuilder();
                // A null, empty or whitespace-only name, e.g. "  ", which trims to length 0,
                // filters by store only. Otherwise the store and the name condition must both
                // match.
                if (queryPosName == null || queryPosName.trim().length() == 0) {
                    queryBuilder.where().eq("stores_id", storesId);
                } else {
                    // The name reaches LIKE unchanged. It matches as a pattern only if the caller
                    // puts % or _ in it; without them the whole pos_name value must match.
                    queryBuilder.where().eq("stores_id", storesId).and().like("pos_name", queryPosName);
                }
                return queryBuilder.query();
            }
        } catch (Exception e) {
        }
        // Returns null on a missing DAO or any exception, which callers must handle apart from an
        // empty result list.
        return null;
    }

    public static void deletePosBeans(Context context, int storesId) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<PosBean, Integer> lastDao = helper.getLastDao(PosBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(PosBean.class, 0);
            }
            if (lastDao != null) {
                DeleteBuilder<PosBean, Integer> deleteBuilder = lastDao.deleteBuilder();
                // Only machines of the given store are removed. Rows of other stores stay.
                deleteBuilder.where().eq("stores_id", storesId);
                deleteBuilder.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据机器码更新机器的开关状态信息
     *
     * @param context
     * @param posBean
     */
    public static void updatePosBeanSwitchFlag(Context context, int storesId, PosBean posBean) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<PosBean, Integer> lastDao = helper.getLastDao(PosBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(PosBean.class, 0);
            }
            if (lastDao != null) {
                // Rows are matched on the pair of store id and posBean.pos_id, so the same pos_id
                // under another store is left untouched.
                UpdateBuilder<PosBean, Integer> updateBuilder = lastDao.updateBuilder();
                // where
                updateBuilder.where().eq("stores_id", storesId).and().eq("pos_id", posBean.pos_id);
                // Only is_switch_on is written. Every other column keeps its stored value.
                updateBuilder.updateColumnValue("is_switch_on", posBean.is_switch_on);
                updateBuilder.update();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据机器码更新机器的信息
     *
     * @param context
     * @param posBean
     */
    public static void updatePosBean(Context context, int storesId, PosBean posBean) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<PosBean, Integer> lastDao = helper.getLastDao(PosBean.class);
            if (lastDao == null) {
                lastDao = helper.createDao(PosBean.class, 0);
            }
            if (lastDao != null) {
                UpdateBuilder<PosBean, Integer> updateBuilder = lastDao.updateBuilder();
                // where
                updateBuilder.where().eq("stores_id", storesId).and().eq("pos_id", posBean.pos_id);

                // Seven columns are copied from posBean. Columns not set here, such as pos_name,
                // keep their stored values.
                updateBuilder.updateColumnValue("cash_control", posBean.cash_control);
                updateBuilder.updateColumnValue("close_date", posBean.close_date);
                updateBuilder.updateColumnValue("open_date", posBean.open_date);
                updateBuilder.updateColumnValue("pos_history_id", posBean.pos_history_id);
                updateBuilder.updateColumnValue("history_status", posBean.history_status);
                updateBuilder.updateColumnValue("cash_sum", posBean.cash_sum);
                updateBuilder.updateColumnValue("is_switch_on", posBean.is_switch_on);

                // A posBean with no matching row is not inserted. The UPDATE simply affects zero
                // rows.
                updateBuilder.update();
            }
        } catch (Exception e) {
        }
    }

    /*********************** 支付数据操作 ***********************/

    /**
     * 批量插入支付数据
     *
     * @param context
     * @param payTypeArrayList
     */
    public static void insertPayTypes(Context context, ArrayList<PayType> payTypeArrayList) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<PayType, Integer> lastDao = helper.getLastDao(PayType.class);
            if (lastDao == null) {
                lastDao = helper.createDao(PayType.class, 0);
            }
            if (lastDao != null) {
                // Same batch insert as the store and machine lists. Any rollback stays inside
                // createAll, and the exception ends in the catch below.
                AndroidDatabaseConnection adc = new AndroidDatabaseConnection(helper.getWritableDatabase(), true);
                lastDao.setAutoCommit(adc, false);
                Savepoint savePoint = adc.setSavePoint("pointName");

                createAll(lastDao, adc, savePoint, payTypeArrayList);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 查询支付数据
     *
     * @param context
     * @param store_id
     * @param pos_id
     * @return
     */
    public static List<PayType> getPayTypes(Context context, int store_id, int pos_id) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<PayType, Integer> lastDao = helper.getLastDao(PayType.class);
            if (lastDao == null) {
                lastDao = helper.createDao(PayType.class, 0);
            }
            if (lastDao != null) {
                // Both stores_id and pos_id must match, so rows are read per store and machine
                // pair, not per store alone.
                QueryBuilder<PayType, Integer> builder = lastDao.queryBuilder();
                Where<PayType, Integer> where = builder.where();
                where.eq("stores_id", store_id).and().eq("pos_id", pos_id);
                return builder.query();
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 删除支付数据
     *
     * @param context
     * @param store_id
     * @param pos_id
     */
    public static void deletePayTypes(Context context, int store_id, int pos_id) {
        try {
            DataBaseHelper helper = DataBaseHelper.getInstance(context);
            Dao<PayType, Integer> lastDao = helper.getLastDao(PayType.class);
            if (lastDao == null) {
                lastDao = helper.createDao(PayType.class, 0);
            }
            if (lastDao != null) {
                // Removes only rows with this store and pos pair, the same key getPayTypes reads.
                // A delete followed by insertPayTypes therefore replaces one machine's list.
                DeleteBuilder<PayType, Integer> deleteBuilder = lastDao.deleteBuilder();
                Where<PayType, Integer> where = deleteBuilder.where();
                where.eq("stores_id", store_id).and().eq("pos_id", pos_id);
                deleteBuilder.delete();
            }
        } catch (Exception e) {
        }
    }


    /*********************** 计次卡数据操作 ***********************/

    /**
     * 本地已开通的计次卡
     *
     * @param context
     * @param store_id
     * @return
     */
    public static ArrayList<VoucherBean> getLocalVouchers(Context context, int store_id) {
        // Starts as null, so a failure anywhere below returns null.
        ArrayList<VoucherBean> voucherBeanArrayList = null;
        try {
            DataBaseHelper instance = DataBaseHelper.getInstance(context);
            // Unlike the store, machine and payment methods, no DAO is created here. If none
            // exists, the next call throws, the stack trace is printed and null is returned.
            Dao<VoucherBean, Integer> lastDao = instance.getLastDao(VoucherBean.class);
            QueryBuilder<VoucherBean, Integer> queryBuilder = lastDao.queryBuilder();
            Where<VoucherBean, Integer> where = queryBuilder.where();
            where.eq("stores_id", store_id).and().eq("isactive", 1);
            voucherBeanArrayList = (ArrayList<VoucherBean>) queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return voucherBeanArrayList;
    }

    /**
     * 根据计次卡sn更新余额
     *
     * @param context
     * @param myCardBean           购物车的数据
     * @param isUseVoucherTopCount 是否是用次卡支付
     */
    public static void updateVoucher(Context context, CreateOrderRequest.MyCardBean myCardBean, boolean isUseVoucherTopCount) {
        try {
            DataBaseHelper instance = DataBaseHelper.getInstance(context);
            // No DAO is created here either. With none, the lookup throws and the balance stays as
            // it was.
            Dao<VoucherBean, Integer> lastDao = instance.getLastDao(VoucherBean.class);

            // 查询当前余额
            QueryBuilder<VoucherBean, Integer> queryBuilder = lastDao.queryBuilder();
            Where<VoucherBean, Integer> where = queryBuilder.where();
            where.eq("sn", myCardBean.sn);
            // The current balance comes from the first row with this sn. With no such row nothing
            // is written.
            VoucherBean bean = queryBuilder.queryForFirst();

            if (bean != null) {
                // 更新余额
                UpdateBuilder<VoucherBean, Integer> updateBuilder = lastDao.updateBuilder();
                // The update matches on sn alone, so the new balance goes to every row sharing
                // that sn, not only the first one read.
                updateBuilder.where().eq("sn", myCardBean.sn);

                // Paying with the card subtracts use_price; otherwise it is added back. For
                // example, leftmoney 50 and use_price 12 give 38 or 62. The result is not clamped,
                // so it can go below zero.
                if (isUseVoucherTopCount) {// 用次卡支付
                    double leftmoney = bean.leftmoney - myCardBean.use_price;
                    updateBuilder.updateColumnValue("leftmoney", leftmoney);
                } else {
                    double leftmoney = bean.leftmoney + myCardBean.use_price;
                    updateBuilder.updateColumnValue("leftmoney", leftmoney);
                }
                updateBuilder.update();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新计次卡
     */
    public static void updateCoupons(Context context, final ArrayList<VoucherBean> beans) {

        // A null or empty list returns at once, without touching the helper or the database.
        if (beans != null && beans.size() > 0) {
            try {
                DataBaseHelper instance = DataBaseHelper.getInstance(context);
                Dao<VoucherBean, Integer> lastDao = instance.getLastDao(VoucherBean.class);
                // With no DAO yet, one is created with the current time in milliseconds as its
                // second argument. The whole list is then inserted, not updated.
                if (lastDao == null) {
                    lastDao = instance.createDao(VoucherBean.class, System.currentTimeMillis());

                    if (lastDao != null) {
                        AndroidDatabaseConnection adc = new AndroidDatabaseConnection(instance.getWritableDatabase(), true);
                        lastDao.setAutoCommit(adc, false);
                        Savepoint savePoint = adc.setSavePoint("pointName");

                        // The old table is deleted only after both commits succeed. A failed
                        // insert rolls back, jumps to the catch and leaves the old table in place.
                        createAll(lastDao, adc, savePoint, beans);

                        // 删除旧表
                        instance.deleteOldTable(VoucherBean.class);
                    }
                } else {

                    // With an existing DAO, stored rows are updated by sn. Beans whose sn is not
                    // in the table are not inserted.
                    final UpdateBuilder<VoucherBean, Integer> updateBuilder = lastDao.updateBuilder();
                    // callBatchTasks runs all the updates in one ORMLite batch call. The callable
                    // returns null because no result is used.
                    lastDao.callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() {
                            for (VoucherBean bean : beans) {
                                // Each bean has its own try, so a failing update is dropped and
                                // the loop goes on with the next bean.
                                try {
                                    updateBuilder.where().eq("sn", bean.sn);
                                    updateBuilder.updateColumnValue("leftmoney", bean.leftmoney);
                                    updateBuilder.updateColumnValue("discount", bean.discount);
                                    updateBuilder.updateColumnValue("default_discount", bean.default_discount);
                                    updateBuilder.updateColumnValue("default_price", bean.default_price);
                                    updateBuilder.updateColumnValue("isactive", bean.isactive);
                                    updateBuilder.update();
                                } catch (Exception e) {
                                }
                            }
                            return null;
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Finds an active voucher (isactive 1) by sn and returns the first match. It returns null when
     * nothing matches, no DAO exists or the query throws.
     */
    public static VoucherBean getVoucherBeanBySn(Context context, String sn) {
        VoucherBean result = null;
        try {
            DataBaseHelper instance = DataBaseHelper.getInstance(context);
            Dao<VoucherBean, Integer> lastDao = instance.getLastDao(VoucherBean.class);
            QueryBuilder<VoucherBean, Integer> queryBuilder = lastDao.queryBuilder();
            Where<VoucherBean, Integer> where = queryBuilder.where();
            where.eq("sn", sn).and().eq("isactive", 1);
            result = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts the rows on the connection whose autocommit is off and commits them together at the
     * savepoint. A null list still reaches the commits and leaves the table unchanged. A failed
     * insert or commit rolls back to the savepoint and is passed on.
     */
    private static <T> void createAll(Dao<T, Integer> lastDao, AndroidDatabaseConnection adc, Savepoint savePoint, List<T> rows) throws SQLException {
        try {
            if (rows != null) {
                for (T row : rows) {
                    lastDao.create(row);
                }
            }
            // The savepoint commit runs first and the DAO commit second, both on the connection
            // the caller built.
            adc.commit(savePoint);
            lastDao.commit(adc);
        } catch (Exception e) {
            // Rollback runs the same two steps in the same order. The exception is then rethrown
            // so the caller's catch is reached and later steps, such as deleting the old voucher
            // table, are skipped.
            adc.rollback(savePoint);
            lastDao.rollBack(adc);
            throw e;
        }
    }
}
