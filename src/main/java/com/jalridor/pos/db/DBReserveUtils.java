/*
 * Static helpers that read and write two ORMLite tables: reserve order messages
 * (ReserveOrderMsgBean) and offline orders (LocalModeOrderBean). Each method first asks the
 * DataBaseHelper singleton for its last DAO of the bean class and creates one when none exists. It
 * then builds a where clause on store and order keys. Exceptions raised while building or running
 * a statement are caught: writers then return normally and readers return null. Only the bulk
 * insert runs inside an explicit transaction; the other writes are single ORMLite statements.
 */
package com.jalridor.pos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.ReserveOrderMsgBean;

import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class DBReserveUtils {

	/**
	 * Writes every bean in list in one transaction; a null list commits an empty one. Any failure
	 * ends the method silently.
	 */
	public static void insertReserveOrderMsgs(Context context,ArrayList<ReserveOrderMsgBean> list){
		try {
			Dao<ReserveOrderMsgBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(ReserveOrderMsgBean.class);
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(ReserveOrderMsgBean.class, 0L);
			}
			if (orderDaoTmp!=null) {
				//建立数据库连接
				final SQLiteDatabase db = DataBaseHelper.getInstance(context).getWritableDatabase();
				// The true argument opens the ORMLite connection read-write, which the inserts
				// need.
				final AndroidDatabaseConnection androidDatabaseConnection = new AndroidDatabaseConnection(db, true);
				//设置手动提交事务
				orderDaoTmp.setAutoCommit(androidDatabaseConnection, false);
				// Auto-commit is off, so all rows in list are written by the single commit below.
				// An exception inside the loop skips both commits and rolls both levels back.
				Savepoint savepoint = androidDatabaseConnection.setSavePoint("pointName");
				try {
					if (list!=null) {
						for (ReserveOrderMsgBean reserveOrderMsgBean : list) {
							orderDaoTmp.create(reserveOrderMsgBean);
						}
					}
				} catch (Exception e) {
					androidDatabaseConnection.rollback(savepoint);
					orderDaoTmp.rollBack(androidDatabaseConnection);
					// Rethrown after rollback; the outer catch swallows it, so the caller returns
					// normally.
					throw e;
				}
				//手动提交事务
				androidDatabaseConnection.commit(savepoint);
				//提交本次连接
				orderDaoTmp.commit(androidDatabaseConnection);
			}
		}catch (Exception e){
		}
	}
	/**
	 * Deletes every row matching both the store and POS ids, however many there are; with zero
	 * matches nothing is deleted.
	 */
	public static void deleteReserveOrderMsgs(Context context,int stores_id,int pos_id){
		try {
			Dao<ReserveOrderMsgBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(ReserveOrderMsgBean.class);
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(ReserveOrderMsgBean.class, 0L);
			}
			if (orderDaoTmp!=null) {
				DeleteBuilder<ReserveOrderMsgBean, Long> deleteBuilder = orderDaoTmp.deleteBuilder();
				deleteBuilder.where().eq("stores_id", stores_id).and().eq("pos_id", pos_id);
				deleteBuilder.delete();
			}
		}catch (Exception e){
		}
	}
	public static void deleteReserveOrderMsg(Context context,int pos_history_id,int user_order_id){
		// A zero user_order_id returns before any database access. For example, (12, 0) deletes
		// nothing, while (12, 7) deletes all rows with those two ids.
		if (user_order_id==0){
			return;
		}
		try {
			Dao<ReserveOrderMsgBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(ReserveOrderMsgBean.class);
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(ReserveOrderMsgBean.class, 0L);
			}
			if (orderDaoTmp!=null) {
				DeleteBuilder<ReserveOrderMsgBean, Long> deleteBuilder = orderDaoTmp.deleteBuilder();
				deleteBuilder.where().eq("pos_history_id", pos_history_id).and().eq("user_order_id", user_order_id);
				deleteBuilder.delete();
			}
		}catch (Exception e){
		}
	}
	/**
	 * Sets isUsed on every row with this user_order_sn; errors are swallowed and the rows stay
	 * unchanged.
	 */
	public static void setReserveOrderMsgIsUsed(Context context,String user_order_sn,boolean isUsed){
		try {
			Dao<ReserveOrderMsgBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(ReserveOrderMsgBean.class);
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(ReserveOrderMsgBean.class, 0L);
			}
			if (orderDaoTmp!=null) {
				UpdateBuilder<ReserveOrderMsgBean, Long> updateBuilder = orderDaoTmp.updateBuilder();
				updateBuilder.where().eq("user_order_sn",user_order_sn);
				updateBuilder.updateColumnValue("isUsed",isUsed);
				updateBuilder.update();
			}
		}catch (Exception e){
		}
	}
	/**
	 * Returns the matching row with the smallest sort_id, or null when none matches or any step
	 * fails.
	 */
	public static ReserveOrderMsgBean getReserveOrderMsg(Context context, int stores_id,int pos_history_id){
		try {
			Dao<ReserveOrderMsgBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(ReserveOrderMsgBean.class);
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(ReserveOrderMsgBean.class, 0L);
			}
			if (orderDaoTmp==null){
				return null;
			}
			QueryBuilder<ReserveOrderMsgBean, Long> qb = orderDaoTmp.queryBuilder();
			qb.where().eq("stores_id",stores_id).and().eq("pos_history_id",pos_history_id);
			// Ascending order makes queryForFirst pick the lowest sort_id; for example, of rows
			// with sort_id 4 and 1 it returns the one with 1.
			qb.orderBy("sort_id", true);//按sort_id升序排序
			Object object = qb.queryForFirst();
			ReserveOrderMsgBean item = null;
			try {
				// The cast sits in its own try, so a failure there leaves item null instead of
				// reaching the outer catch; both paths return null.
				item = (ReserveOrderMsgBean) object;
			}catch (Exception e){
			}
			if (item!=null){
				return item;
			}else {
				return null;
			}
		}catch (Exception e){
			return  null;
		}
	}

	//获取全部预订订单消息
	public static List<ReserveOrderMsgBean> getReserveOrderMsgs(Context context, int stores_id, int pos_history_id){
		try {
			Dao<ReserveOrderMsgBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(ReserveOrderMsgBean.class);
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(ReserveOrderMsgBean.class, 0L);
			}
			if (orderDaoTmp!=null) {
				QueryBuilder<ReserveOrderMsgBean, Long> qb = orderDaoTmp.queryBuilder();
				qb.where().eq("stores_id",stores_id).and().eq("pos_history_id",pos_history_id);
				qb.orderBy("sort_id", true);//按sort_id升序排序
				// An empty list means no rows matched; null from this method means the lookup
				// failed, so callers must handle both.
				return qb.query();
			}else{
				return null;
			}
		}catch (Exception e){
			return  null;
		}
	}

	//获取全部离线订单
	public static List<LocalModeOrderBean> getLocalModeOrders(Context context, int stores_id,int pos_history_id){
		// This lookup runs outside the try, and the DAO is not null-checked after createDao; a
		// null DAO makes queryBuilder throw, and the catch returns null.
		Dao<LocalModeOrderBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(LocalModeOrderBean.class);
		try {
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(LocalModeOrderBean.class, System.currentTimeMillis());
			}

			QueryBuilder<LocalModeOrderBean, Long> qb = orderDaoTmp.queryBuilder();
			qb.where().eq("stores_id",stores_id).and().eq("pos_history_id",pos_history_id);

			// No orderBy is set, so rows come back in whatever order the database returns them.
			return  qb.query();
		}catch (Exception e){
			return  null;
		}
	}


	/**
	 * The store filter uses CommonFileds.currentStore rather than a parameter, so a current store
	 * must be set; otherwise the exception is swallowed and nothing is deleted.
	 */
	public static void deleteOfflineOrder(Context context, long createtime){
		Dao<LocalModeOrderBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(LocalModeOrderBean.class);
		try {
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(LocalModeOrderBean.class, System.currentTimeMillis());
			}
			DeleteBuilder<LocalModeOrderBean, Long> deleteBuilder = orderDaoTmp. deleteBuilder();
			deleteBuilder.where().eq("stores_id", CommonFileds.currentStore.stores_id).and().eq("createTime", createtime);
			deleteBuilder.delete();
		}catch (Exception e){
		}
	}

	/**
	 * Looks up an offline order by store and createTime, returning the first match in database
	 * order, or null.
	 */
	public static LocalModeOrderBean getOfflineOrder(Context context, int stores_id, long createtime){
		try {

			Dao<LocalModeOrderBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(LocalModeOrderBean.class);
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(LocalModeOrderBean.class, 0L);
			}
			if (orderDaoTmp==null){
				return null;
			}
			QueryBuilder<LocalModeOrderBean, Long> qb = orderDaoTmp.queryBuilder();
			qb.where().eq("stores_id",stores_id).and().eq("createTime",createtime);

			Object object = qb.queryForFirst();

			LocalModeOrderBean item = null;
			try {
				item = (LocalModeOrderBean) object;
			}catch (Exception e){
			}
			if (item!=null){
				return item;
			}else {
				return null;
			}
		}catch (Exception e){
			return  null;
		}
	}


	/**
	 * Writes order_status, tuikuan_username, tuikuan_userid and defect_store_enterdate on every
	 * row matching store and createTime, as one UPDATE statement.
	 */
	public static void updateOfflineOrder(Context context, int stores_id, long createtime, int orderStatus, String tuikuanUsername, String tuikuanUserId, String defect_store_enterdate){
		try {
			Dao<LocalModeOrderBean, Long> orderDaoTmp = DataBaseHelper.getInstance(context).getLastDao(LocalModeOrderBean.class);
			if (orderDaoTmp == null) {
				orderDaoTmp = DataBaseHelper.getInstance(context).createDao(LocalModeOrderBean.class, 0L);
			}
			if (orderDaoTmp!=null) {
				UpdateBuilder<LocalModeOrderBean, Long> updateBuilder = orderDaoTmp.updateBuilder();
				updateBuilder.where().eq("stores_id", stores_id).and().eq("createTime", createtime);
				updateBuilder.updateColumnValue("order_status", orderStatus);
				updateBuilder.updateColumnValue("tuikuan_username", tuikuanUsername);
				updateBuilder.updateColumnValue("tuikuan_userid", tuikuanUserId);
				updateBuilder.updateColumnValue("defect_store_enterdate", defect_store_enterdate);
				updateBuilder.update();
			}
		}catch (Exception e){
		}
	}

}
