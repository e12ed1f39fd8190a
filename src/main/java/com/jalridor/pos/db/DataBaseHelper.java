/*
 * Keeps one SQLite database, opened through ORMLite's helper, where each entity class is stored in
 * tables whose names are built at run time from the lowercased class name, a server-address
 * string, the current store id and a millisecond timestamp. createDao builds a table from the
 * class's declared fields when it is absent and returns a DAO bound to that name. getLastDao,
 * deleteOldTable and the two update-time checks find the newest table for a class by sorting
 * names, so the last name in sort order wins. onUpgrade rebuilds changed tables by rename,
 * recreate and copy, and clearTables drops everything outside a list of kept name prefixes.
 */
package com.jalridor.pos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.Preference;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.dinebean.WaitCallTableBean;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.bean.AttrGoodsBean;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsAttrBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.LocalOrderBean;
import com.jalridor.pos.order.bean.ReserveOrderMsgBean;
import com.jalridor.pos.order.bean.VoucherBean;
import com.jalridor.pos.vendingmachine.bean.GlobalPayJson;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One instance serves the whole process through getInstance. Table names depend on saved
 * preferences and on the shared current-store value, so the same class maps to different tables
 * after the store or server address changes.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name of the SQLite database; the schema version passed next to it decides when
     * onUpgrade runs.
     */
    private static final String DATABASE_NAME = "pos.db";

    /**
     * The context from the first getInstance call, kept for the preference reads in getModeStr and
     * getStoreId.
     */
    private Context context;

    /**
     * Lowercased simple names of the goods-related classes; when clearTables is told not to clear
     * everything, it keeps every table whose name starts with one of these plus "_".
     */
    private ArrayList<String> aboutGoodsUpdateTables = new ArrayList<>();

    /**
     * The list is filled first, and getWritableDatabase then opens the file at once, so any
     * version change runs onUpgrade during construction rather than on the first query.
     */
    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, CommonFileds.DATABASE_VERSION);
        this.context = context;
        getAboutGoodsUpdateTables();
        getWritableDatabase();
    }

    private static DataBaseHelper dataBaseHelper;

    /**
     * Lazy single instance: only the first caller's context is stored, and contexts passed on
     * later calls are ignored.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (dataBaseHelper == null) {
            dataBaseHelper = new DataBaseHelper(context);
        }
        return dataBaseHelper;
    }

    /**
     * Adds names only while the list is empty, so calling this more than once does not add
     * duplicates.
     */
    private void getAboutGoodsUpdateTables() {
        if (aboutGoodsUpdateTables == null) {
            aboutGoodsUpdateTables = new ArrayList<>();
        }
        if (aboutGoodsUpdateTables.size() == 0) {
            aboutGoodsUpdateTables.add(GoodsBean.class.getSimpleName().toLowerCase());  //商品
            aboutGoodsUpdateTables.add(GoodsCategoryBean.class.getSimpleName().toLowerCase());  //商品分类
            aboutGoodsUpdateTables.add(DietTypeBean.class.getSimpleName().toLowerCase());  // 饮食类型
            aboutGoodsUpdateTables.add(FoodTypeBean.class.getSimpleName().toLowerCase());  //食物分类
            aboutGoodsUpdateTables.add(GoodsAttrBean.class.getSimpleName().toLowerCase());  //商品属性
            aboutGoodsUpdateTables.add(AttrGoodsBean.class.getSimpleName().toLowerCase());  //商品阵容
            aboutGoodsUpdateTables.add(TableCategoryBean.class.getSimpleName().toLowerCase());  //桌台分类
            aboutGoodsUpdateTables.add(CheckerBean.class.getSimpleName().toLowerCase());
        }
    }

    /**
     * Left empty because no table has a fixed name; createDao makes each table on demand under its
     * per-store, per-timestamp name.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

    }

    /**
     * Below version 55 every table is dropped. Otherwise each block runs when the old version is
     * at or below its threshold, in ascending order. For example, an upgrade from 100 skips the 79
     * and 86 blocks and runs every block from 106 to 129.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        if (oldVer < 55) {
            clearTables(sqLiteDatabase, true);
        } else {
            // Read once before any change; upgradeTable recreates each table under its old name
            // and drops its temporary copy, so the list stays valid for the later blocks.
            ArrayList<String> allTables = getAllTables(sqLiteDatabase);
            if (oldVer <= 79) {
                //LocalCartBean增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, LocalCartBean.class, OPERATION_TYPE.COLUMN_ADD);
            }
            if (oldVer <= 86) {
                //voucher增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, VoucherBean.class, OPERATION_TYPE.COLUMN_ADD);
            }
            if (oldVer <= 106) {
                //FoodTypeBean增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, FoodTypeBean.class, OPERATION_TYPE.COLUMN_ADD);
                //DietTypeBean增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, DietTypeBean.class, OPERATION_TYPE.COLUMN_ADD);
            }
            if (oldVer <= 116) {
                //KitchenBeanNew增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, KitchenBeanNew.class, OPERATION_TYPE.COLUMN_ADD);
            }
            if (oldVer <= 119) {
                //KitchenGoodsNew增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, KitchenGoodsNew.class, OPERATION_TYPE.COLUMN_ADD);
            }
            if (oldVer <= 121) {
                //WaitCallTableBean增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, WaitCallTableBean.class, OPERATION_TYPE.COLUMN_ADD);
            }
            if (oldVer <= 123) {
                //PayType增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, PayType.class, OPERATION_TYPE.COLUMN_ADD);
            }
            if (oldVer <= 127) {
                //GlobalPayJson增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, GlobalPayJson.class, OPERATION_TYPE.COLUMN_ADD);
            }
            if (oldVer <= 128) {
                //PosBean增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, PosBean.class, OPERATION_TYPE.COLUMN_ADD);
            }
            if (oldVer <= 129) {
                //GoodsBean增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, GoodsBean.class, OPERATION_TYPE.COLUMN_ADD);
                //GoodsCategoryBean增减字段
                upgradeTable(sqLiteDatabase, connectionSource, allTables, GoodsCategoryBean.class, OPERATION_TYPE.COLUMN_ADD);
            }
        }
    }


    @Override
    public void close() {
        // Only delegates to the ORMLite helper, which closes its connection source and the
        // database.
        super.close();
    }

    /**
     * 返回表名
     */
    private String getTableName(Class cla, long timeStamp) {
        // StoreBean tables get no store id or timestamp, so there is one per server address. Every
        // other class also gets store id and timestamp: with mode "a_b", store 12 and timestamp
        // 1000, GoodsBean maps to "goodsbean_a_b_12_1000".
        if (cla.getSimpleName().equals(StoreBean.class.getSimpleName())) {
            return cla.getSimpleName().toLowerCase() + "_" + getModeStr();
        } else {
            return cla.getSimpleName().toLowerCase() + "_" + getLimitStr() + "_" + timeStamp;
        }
    }

    private String getClassName(Class cla) {
        // Same prefix as getTableName but without the timestamp; the lookups below match it
        // exactly or followed by "_".
        if (cla.getSimpleName().equals(StoreBean.class.getSimpleName())) {
            return cla.getSimpleName().toLowerCase() + "_" + getModeStr();
        } else {
            return cla.getSimpleName().toLowerCase() + "_" + getLimitStr();
        }
    }

    private int getStoreId() {
        // The in-memory current store wins; the saved "current_store_id" is read only when no
        // store is loaded.
        if (CommonFileds.currentStore != null) {
            return CommonFileds.currentStore.stores_id;
        } else {
            LocalPreference preference = LocalPreference.getInstance(context);
            return preference.getInt("current_store_id");
        }
    }

    private String getModeStr() {
        Preference preference = new Preference(context, "sendMsg");
        String base = preference.getString("practice");
        if (base == null || base.trim().length() == 0) {
            base = CommonFileds.baseUrl;
        }
        base = base.replace("https://", "").replace("http://", "").replace(".com", "").replace(".", "_").replace(":", "_");
        return base;
    }

    private String getLimitStr() {
        // Mode and store id joined by "_", such as "a_b_80_12" for store 12.
        return getModeStr() + "_" + getStoreId();
    }

    public Dao createDao(Class cla, long timeStamp) throws SQLException {
        // The table config comes from the class's ORMLite annotations and only its name is
        // overridden. The table itself is made from reflection SQL, not by ORMLite. Calling again
        // with the same timestamp reuses the same table.
        String tableName = getTableName(cla, timeStamp);
        DatabaseTableConfig tableConfig = DatabaseTableConfigUtil.fromClass(getConnectionSource(), cla);
        tableConfig.setTableName(tableName);
        createTableIfNotExist(cla, tableName);
        return UnlimitDaoManager.createDao(getConnectionSource(), tableConfig);
    }

    private String makeCreateTableSQL(Class cla, String tableName) {
        // Every table starts with an autoincrement integer id. Each declared field other than
        // serialVersionUID and id then adds a ",name TYPE" column, with static and transient
        // fields included. A class with an int count and a String title gives "CREATE TABLE t (id
        // INTEGER PRIMARY KEY AUTOINCREMENT,count INTEGER,title VARCHAR)". Fields of any other
        // type get a column with no type, which SQLite accepts.
        StringBuffer sbCreateTableSQL = new StringBuffer();
        sbCreateTableSQL.append("CREATE TABLE " + tableName);
        sbCreateTableSQL.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        Field[] fields = cla.getDeclaredFields();
        for (Field field : fields) {
            String type = field.getType().getName();
            String fieldName = field.getName();
            if (!fieldName.equals("serialVersionUID") && !fieldName.equals("id")) {
                sbCreateTableSQL.append("," + fieldName + " ");
            }
            // The inner name checks match the skip above: a long serialVersionUID and an int id
            // add no type text, because their names were never appended.
            if (type.equals("long")) {
                if (!fieldName.equals("serialVersionUID")) {
                    sbCreateTableSQL.append("LONG");
                }
            } else if (type.equals("int")) {
                if (!fieldName.equals("id")) {
                    sbCreateTableSQL.append("INTEGER");
                }
            } else if (type.equals("java.lang.String")) {
                sbCreateTableSQL.append("VARCHAR");
            } else if (type.equals("float")) {
                sbCreateTableSQL.append("FLOAT");
            } else if (type.equals("double")) {
                sbCreateTableSQL.append("DOUBLE");
            } else if (type.equals("boolean")) {
                sbCreateTableSQL.append("BOOLEAN");
            }
        }
        sbCreateTableSQL.append(")");
        return sbCreateTableSQL.toString();
    }

    private void createTableIfNotExist(Class cla, String tableName) {
        // Checked first because a plain CREATE TABLE fails when the name is already in use.
        if (isTableExist(tableName)) {
            return;
        }
        String sql = makeCreateTableSQL(cla, tableName);
        getWritableDatabase().execSQL(sql);
    }

    private boolean isTableExist(String tableName) {
        // Counts sqlite_master entries with the exact trimmed name. A query failure is swallowed
        // and reported as false, which makes the caller try CREATE TABLE.
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            String tableNameStr = "select count(*) from sqlite_master where type='table' and name = ?";
            cursor = database.rawQuery(tableNameStr, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void deleteOldTable(Class cla) {
        // Drops every table of this class for the current mode and store except the one that sorts
        // last. The tables are matched by exact prefix or prefix plus "_".
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        ArrayList<String> tables = null;
        try {
            cursor = database.rawQuery("select name from sqlite_master where type='table'", null);
            String name = getClassName(cla);
            tables = new ArrayList<>();
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                // Requiring "_" after the prefix keeps store 1's prefix "x_1" from matching store
                // 12's tables "x_12_...".
                if (tableName.equals(name) || tableName.startsWith(name + "_")) {
                    tables.add(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A failed query before the list was created leaves it null, and nothing is dropped.
        if (tables == null) {
            return;
        }
        // The sort is by string, so the newest table sorts last only when the timestamps have the
        // same number of digits; as strings, "x_999" sorts after "x_1000".
        Collections.sort(tables);
        for (int i = 0; i < tables.size(); i++) {
            //升序，保留最后一个（最新）
            if (i < tables.size() - 1) {
                String dropStr = "drop table " + tables.get(i);
                database.execSQL(dropStr);
            }
        }
    }

    public void deleteTable(Class cla, long timeStamp) {
        if (cla == null) {
            return;
        }
        // Drops exactly one table. There is no IF EXISTS, so execSQL throws if that timestamp has
        // no table.
        String tableName = getTableName(cla, timeStamp);
        SQLiteDatabase database = getWritableDatabase();
        String dropStr = "drop table " + tableName;
        database.execSQL(dropStr);
    }

    public Dao getLastDao(Class cla) {
        // Returns a DAO on the table of this class whose name sorts last for the current mode and
        // store. It returns null when the class is null, when no table matches, or when building
        // the config or DAO throws SQLException.
        if (cla == null) {
            return null;
        }
        SQLiteDatabase database = getWritableDatabase();

        Cursor cursor = null;
        ArrayList<String> tables = null;
        try {
            cursor = database.rawQuery("select name from sqlite_master where type='table'", null);
            String name = getClassName(cla);
            tables = new ArrayList<>();
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                if (tableName.equals(name) || tableName.startsWith(name + "_")) {
                    tables.add(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (tables != null) {
            try {
                Collections.sort(tables);
                // An empty match list means createDao has not yet run for this class under the
                // current prefix.
                if (tables.size() == 0) {
                    return null;
                } else {
                    DatabaseTableConfig tableConfig = DatabaseTableConfigUtil.fromClass(getConnectionSource(), cla);
                    tableConfig.setTableName(tables.get(tables.size() - 1));
                    return UnlimitDaoManager.createDao(getConnectionSource(), tableConfig);
                }
            } catch (SQLException e) {
                return null;
            }
        }
        return null;
    }

    public ArrayList<String> getAllTables(SQLiteDatabase sqLiteDatabase) {
        // Lists user tables, leaving out SQLite's autoincrement bookkeeping table and Android's
        // locale metadata table. The result is null only when the query fails before the list is
        // created.
        Cursor cursor = null;
        ArrayList<String> tables = null;
        try {
            cursor = sqLiteDatabase.rawQuery("select name from sqlite_master where type='table'", null);
            tables = new ArrayList<>();
            while (cursor.moveToNext()) {
                String t = cursor.getString(0);
                if (!t.equals("sqlite_sequence") && !t.equals("android_metadata")) {
                    tables.add(t);
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tables;
    }

    public boolean isTodayUpdate(Context context) {
        // The list is sorted, and the loop overwrites each variable, so every variable ends
        // holding the last matching name of its class. The method returns true only when all four
        // tables were found and each timestamp suffix lies between today's local midnight and
        // 23:59:59.999. When pos_tangshi is not 1, the table-category table is not needed.
        ArrayList<String> tableList = getAllTables(this.getWritableDatabase());
        Collections.sort(tableList);
        String clname = getLimitStr();
        String tableCategory = null;
        String categoryGoods = null;
        String goods = null;
        String checker = null;

        for (String tableName : tableList) {
            // The prefixes end in "_" followed by a timestamp, so this is the same store-safe
            // match as in deleteOldTable. The chain is else-if because the class prefixes do not
            // overlap.
            if (tableName.startsWith(TableCategoryBean.class.getSimpleName().toLowerCase() + "_" + clname + "_")) {
                tableCategory = tableName;
            } else if (tableName.startsWith(GoodsCategoryBean.class.getSimpleName().toLowerCase() + "_" + clname + "_")) {
                categoryGoods = tableName;
            } else if (tableName.startsWith(GoodsBean.class.getSimpleName().toLowerCase() + "_" + clname + "_")) {
                goods = tableName;
            } else if (tableName.startsWith(CheckerBean.class.getSimpleName().toLowerCase() + "_" + clname + "_")) {
                checker = tableName;
            }
        }
        // pos_tangshi decides whether the table-category table is part of the check; currentStore
        // is read directly here, unlike in getLastUpdateTime.
        if (CommonFileds.currentStore.pos_tangshi == 1) {
            if (tableCategory == null || categoryGoods == null || goods == null || checker == null) {
                return false;
            }

            // Day bounds use the device's default time zone through Calendar.getInstance.
            Calendar cDate = Calendar.getInstance();
            cDate.setTime(new Date());
            cDate.set(Calendar.HOUR_OF_DAY, 0);
            cDate.set(Calendar.MINUTE, 0);
            cDate.set(Calendar.SECOND, 0);
            cDate.set(Calendar.MILLISECOND, 0);
            //当前零点
            long startTime = cDate.getTimeInMillis();
            //当前最后时间
            cDate.set(Calendar.HOUR_OF_DAY, 23);
            cDate.set(Calendar.MINUTE, 59);
            cDate.set(Calendar.SECOND, 59);
            cDate.set(Calendar.MILLISECOND, 999);
            long endTime = cDate.getTimeInMillis();
            long timeTableCategory;
            long timeCategoryGoods;
            long timeGoods;
            long timeChecker;
            try {
                // The timestamp is the text after the last "_". A suffix that does not parse makes
                // the whole check false.
                int beginIndexTC = tableCategory.lastIndexOf("_") + 1;
                timeTableCategory = Long.parseLong(tableCategory.substring(beginIndexTC));
                int beginIndexCG = categoryGoods.lastIndexOf("_") + 1;
                timeCategoryGoods = Long.parseLong(categoryGoods.substring(beginIndexCG));
                int beginIndexG = goods.lastIndexOf("_") + 1;
                timeGoods = Long.parseLong(goods.substring(beginIndexG));
                int beginIndexC = checker.lastIndexOf("_") + 1;
                timeChecker = Long.parseLong(checker.substring(beginIndexC));
            } catch (Exception e) {
                return false;
            }
            return timeTableCategory <= endTime && timeTableCategory >= startTime && timeCategoryGoods <= endTime && timeCategoryGoods >= startTime && timeGoods <= endTime && timeGoods >= startTime && timeChecker <= endTime && timeChecker >= startTime;
        } else {
            // The same check as the branch above without the table category: categories, goods and
            // checker must all carry today's timestamp.
            if (categoryGoods == null || goods == null || checker == null) {
                return false;
            }
            Calendar cDate = Calendar.getInstance();
            cDate.setTime(new Date());
            cDate.set(Calendar.HOUR_OF_DAY, 0);
            cDate.set(Calendar.MINUTE, 0);
            cDate.set(Calendar.SECOND, 0);
            cDate.set(Calendar.MILLISECOND, 0);
            //当前零点
            long startTime = cDate.getTimeInMillis();
            //当前最后时间
            cDate.set(Calendar.HOUR_OF_DAY, 23);
            cDate.set(Calendar.MINUTE, 59);
            cDate.set(Calendar.SECOND, 59);
            cDate.set(Calendar.MILLISECOND, 999);
            long endTime = cDate.getTimeInMillis();
            try {
                int beginIndexCG = categoryGoods.lastIndexOf("_") + 1;
                long timeCategoryGoods = Long.parseLong(categoryGoods.substring(beginIndexCG));
                int beginIndexG = goods.lastIndexOf("_") + 1;
                long timeGoods = Long.parseLong(goods.substring(beginIndexG));
                int beginIndexC = checker.lastIndexOf("_") + 1;
                long timeChecker = Long.parseLong(checker.substring(beginIndexC));
                if (timeCategoryGoods <= endTime && timeCategoryGoods >= startTime && timeGoods <= endTime && timeGoods >= startTime && timeChecker <= endTime && timeChecker >= startTime) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }
    }


    public String getLastUpdateTime(Context context) {
        // Finds the newest table of each class as isTodayUpdate does, with vouchers added, and
        // returns one of their timestamps formatted as "yyyy-MM-dd HH:mm:ss". A positive timestamp
        // outside today takes priority over all of today's. With goods saved today at 10:00 and
        // vouchers saved yesterday at 20:00, yesterday 20:00 is returned. Null means a table is
        // missing, the store is unknown, or parsing failed.
        ArrayList<String> tableList = getAllTables(this.getWritableDatabase());
        Collections.sort(tableList);
        String clname = getLimitStr();
        String tableCategory = null;
        String categoryGoods = null;
        String goods = null;
        String checker = null;
        String voucher = null;

        for (String tableName : tableList) {
            if (tableName.startsWith(TableCategoryBean.class.getSimpleName().toLowerCase() + "_" + clname + "_")) {
                tableCategory = tableName;
            } else if (tableName.startsWith(GoodsCategoryBean.class.getSimpleName().toLowerCase() + "_" + clname + "_")) {
                categoryGoods = tableName;
            } else if (tableName.startsWith(GoodsBean.class.getSimpleName().toLowerCase() + "_" + clname + "_")) {
                goods = tableName;
            } else if (tableName.startsWith(CheckerBean.class.getSimpleName().toLowerCase() + "_" + clname + "_")) {
                checker = tableName;
            } else if (tableName.startsWith(VoucherBean.class.getSimpleName().toLowerCase() + "_" + clname + "_")) {
                voucher = tableName;
            }
        }
        // Refreshes CommonFileds.currentStore from the given context before pos_tangshi is read;
        // if it is still unset, null is returned.
        CommonUtils.getCurrentStoreBean(context);
        if (CommonFileds.currentStore == null) {
            return null;
        }
        if (CommonFileds.currentStore.pos_tangshi == 1) {
            if (tableCategory == null || categoryGoods == null || goods == null || checker == null || voucher == null) {
                return null;
            }
            // 桌台分类READ_TABLE_CATEGORY时间
            long timeTableCategory;
            // 商品分类READ_GOODS_CATEGORY时间
            long timeCategoryGoods;
            // 商品READ_GOODS时间
            long timeGoods;
            // 打印机READ_STORE_CHECKER时间
            long timeChecker;
            // 优惠券READ_VOUCHER_INFO时间
            long timeVoucher;
            try {
                int beginIndexTC = tableCategory.lastIndexOf("_") + 1;
                timeTableCategory = Long.parseLong(tableCategory.substring(beginIndexTC));
                int beginIndexCG = categoryGoods.lastIndexOf("_") + 1;
                timeCategoryGoods = Long.parseLong(categoryGoods.substring(beginIndexCG));
                int beginIndexG = goods.lastIndexOf("_") + 1;
                timeGoods = Long.parseLong(goods.substring(beginIndexG));
                int beginIndexC = checker.lastIndexOf("_") + 1;
                timeChecker = Long.parseLong(checker.substring(beginIndexC));
                int beginIndexV = voucher.lastIndexOf("_") + 1;
                timeVoucher = Long.parseLong(voucher.substring(beginIndexV));
                Calendar cDate = Calendar.getInstance();
                cDate.setTime(new Date());
                cDate.set(Calendar.HOUR_OF_DAY, 0);
                cDate.set(Calendar.MINUTE, 0);
                cDate.set(Calendar.SECOND, 0);
                cDate.set(Calendar.MILLISECOND, 0);
                //当前零点
                long startTime = cDate.getTimeInMillis();
                //当前最后时间
                cDate.set(Calendar.HOUR_OF_DAY, 23);
                cDate.set(Calendar.MINUTE, 59);
                cDate.set(Calendar.SECOND, 59);
                cDate.set(Calendar.MILLISECOND, 999);
                long endTime = cDate.getTimeInMillis();
                // test sorts each timestamp into today's list, or into the other list when it is
                // positive and outside today; a value of zero or below outside today goes into
                // neither list.
                ArrayList<Long> time_today = new ArrayList<>();
                ArrayList<Long> time_other = new ArrayList<>();
                test(timeTableCategory, startTime, endTime, time_today, time_other);
                test(timeCategoryGoods, startTime, endTime, time_today, time_other);
                test(timeGoods, startTime, endTime, time_today, time_other);
                test(timeChecker, startTime, endTime, time_today, time_other);
                test(timeVoucher, startTime, endTime, time_today, time_other);
                Collections.sort(time_today);
                Collections.sort(time_other);
                long time;
                // Any stale timestamp wins, and the newest of those is reported, so the result
                // shows the most recent table that was not refreshed today. Only when all are from
                // today is the newest of today's used.
                if (time_other.size() > 0) {
                    time = time_other.get(time_other.size() - 1);
                } else {
                    // If every value was dropped, both lists are empty, get(-1) throws, and the
                    // catch below returns null.
                    time = time_today.get(time_today.size() - 1);
                }
                // A zero or negative time is never formatted; null is returned instead.
                if (time > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    return sdf.format(new Date(time));
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            // Without pos_tangshi the table category is left out, but vouchers are still required,
            // unlike in isTodayUpdate.
            if (categoryGoods == null || goods == null || checker == null || voucher == null) {
                return null;
            }
            long timeCategoryGoods;
            long timeGoods;
            long timeChecker;
            long timeVoucher;
            try {
                int beginIndexCG = categoryGoods.lastIndexOf("_") + 1;
                timeCategoryGoods = Long.parseLong(categoryGoods.substring(beginIndexCG));
                int beginIndexG = goods.lastIndexOf("_") + 1;
                timeGoods = Long.parseLong(goods.substring(beginIndexG));
                int beginIndexC = checker.lastIndexOf("_") + 1;
                timeChecker = Long.parseLong(checker.substring(beginIndexC));
                int beginIndexV = voucher.lastIndexOf("_") + 1;
                timeVoucher = Long.parseLong(voucher.substring(beginIndexV));
                Calendar cDate = Calendar.getInstance();
                cDate.setTime(new Date());
                cDate.set(Calendar.HOUR_OF_DAY, 0);
                cDate.set(Calendar.MINUTE, 0);
                cDate.set(Calendar.SECOND, 0);
                cDate.set(Calendar.MILLISECOND, 0);
                //当前零点
                long startTime = cDate.getTimeInMillis();
                //当前最后时间
                cDate.set(Calendar.HOUR_OF_DAY, 23);
                cDate.set(Calendar.MINUTE, 59);
                cDate.set(Calendar.SECOND, 59);
                cDate.set(Calendar.MILLISECOND, 999);
                long endTime = cDate.getTimeInMillis();
                ArrayList<Long> time_today = new ArrayList<>();
                ArrayList<Long> time_other = new ArrayList<>();
                // The same classification and choice as the other branch, over four timestamps
                // instead of five.
                test(timeCategoryGoods, startTime, endTime, time_today, time_other);
                test(timeGoods, startTime, endTime, time_today, time_other);
                test(timeChecker, startTime, endTime, time_today, time_other);
                test(timeVoucher, startTime, endTime, time_today, time_other);
                Collections.sort(time_today);
                Collections.sort(time_other);
                long time;
                if (time_other.size() > 0) {
                    time = time_other.get(time_other.size() - 1);
                } else {
                    time = time_today.get(time_today.size() - 1);
                }
                if (time > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    return sdf.format(new Date(time));
                } else {
                    return null;
                }
            } catch (Exception ex) {
                return null;
            }
        }
    }

    private void test(long time, long startTime, long endTime, ArrayList<Long> today, ArrayList<Long> other) {
        // Both bounds are inclusive. A time that is zero or below is added to neither list, so it
        // can never be chosen as the latest update.
        if (time <= endTime && time >= startTime) {
            today.add(time);
        } else {
            if (time > 0) {
                other.add(time);
            }
        }
    }

    public void clearTables(SQLiteDatabase sqLiteDatabase, boolean isClearAll) {
        // A null database falls back to the helper's writable one. This fallback matters because
        // onUpgrade passes its own open database and must not reopen it.
        if (sqLiteDatabase == null) {
            sqLiteDatabase = getWritableDatabase();
        }
        ArrayList<String> keeps = new ArrayList<>();
        // When clearing everything the keep list stays empty and every user table is dropped.
        // getAllTables already leaves out the SQLite and Android internal tables, so those
        // survive.
        if (!isClearAll) {
            //保持商店
            keeps.add(StoreBean.class.getSimpleName().toLowerCase());
            // 离线单
            keeps.add(LocalOrderBean.class.getSimpleName().toLowerCase() + "_");
            // 离线购物车
            keeps.add(LocalCartBean.class.getSimpleName().toLowerCase() + "_");
            // 堂食预定单
            keeps.add(ReserveOrderMsgBean.class.getSimpleName().toLowerCase() + "_");
            // 模式单
            keeps.add(LocalModeOrderBean.class.getSimpleName().toLowerCase() + "_");
            keeps.add(KitchenBeanNew.class.getSimpleName().toLowerCase() + "_");
            keeps.add(KitchenGoodsNew.class.getSimpleName().toLowerCase() + "_");
            // 商品相关表
            for (String tableName : aboutGoodsUpdateTables) {
                // The "_" makes a kept name match only that class's own tables, such as
                // "goodsbean_...", and not a longer class name that begins with the same letters.
                keeps.add(tableName + "_");
            }
        }
        ArrayList<String> tables = getAllTables(sqLiteDatabase);
        for (String name : tables) {
            boolean isNeedDrop = true;
            if (keeps.size() > 0) {
                for (String keep : keeps) {
                    if (name.startsWith(keep)) {
                        isNeedDrop = false;
                        break;
                    }
                }
            }
            // Each drop failure is swallowed so that one bad table does not stop the rest from
            // being cleared.
            if (isNeedDrop) {
                try {
                    sqLiteDatabase.execSQL("drop table " + name);
                } catch (Exception ex) {
                }
            }
        }
    }

    public void clearTable(Class cla, long timeStamp) {
        // Removes all rows but keeps the table and its schema. A missing table makes execSQL
        // throw.
        String tableName = getTableName(cla, timeStamp);
        SQLiteDatabase database = getWritableDatabase();
        String deleteTableData = "delete from " + tableName;
        database.execSQL(deleteTableData);
    }

    /**
     * <h2>升级表结构</h2>
     * @param allTables 所有表名
     */
    public void upgradeTable(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, ArrayList<String> allTables, Class cls, OPERATION_TYPE operationType){
        // Only the first table in allTables that matches the current mode and store prefix is
        // rebuilt. Tables of this class under other stores or server addresses are not touched.
        String clName = getClassName(cls);
        String tableTemp = null;
        String table = null;
        for(String t : allTables){
            if (t != null && (t.equals(clName) || t.startsWith(clName + "_"))) {
                table = t; // 表名
                tableTemp = t + "_temp";
                break;
            }
        }
        // Nothing to migrate when this class has no table under the current prefix.
        if (table == null) {
            return;
        }
        // Rename, create, copy and drop commit together. Any exception leaves the transaction
        // unmarked, so endTransaction rolls back and the original table survives under its old
        // name.
        sqLiteDatabase.beginTransaction();
        String[] columnNames;
        try {
            // The old data moves aside first so the new schema, built from the class's current
            // fields, can take the original name.
            sqLiteDatabase.execSQL("ALTER TABLE " + table + " RENAME TO " + tableTemp);
            sqLiteDatabase.execSQL(makeCreateTableSQL(cls, table));
            // The copied columns must exist in both tables. Added columns only: every old column
            // is still present, so the old list is used. Deleted columns only: every new column
            // was present before, so the new list is used. Both: with old (id, a, b) and new (id,
            // a, c), only id and a are copied.
            if (operationType == OPERATION_TYPE.COLUMN_ADD) {
                columnNames = getColumnNames(sqLiteDatabase, tableTemp);
            } else if (operationType == OPERATION_TYPE.COLUMN_DELETE) {
                columnNames = getColumnNames(sqLiteDatabase, table);
            } else if (operationType == OPERATION_TYPE.COLUMN_ADD_DELETE){
                // 取新旧表共有的字段
                List<String> tempColumns = Arrays.asList(getColumnNames(sqLiteDatabase, tableTemp));
                List<String> newColumns = Arrays.asList(getColumnNames(sqLiteDatabase, table));
                ArrayList<String> commonColumns = new ArrayList<>();
                for (String column : tempColumns) {
                    if (newColumns.contains(column)) {
                        commonColumns.add(column);
                    }
                }
                columnNames = commonColumns.toArray(new String[0]);
            } else {
                // This return leaves the transaction unmarked, and finally still ends it, so the
                // rename and create roll back.
                return;
            }
            // Arrays.toString gives "[id, a, b]", and removing the brackets leaves "id, a, b" for
            // both the INSERT and the SELECT.
            String string = Arrays.toString(columnNames).replace("[", "").replace("]","");
            sqLiteDatabase.execSQL("INSERT INTO " + table + " (" + string + ")"
                    + "  SELECT " + string + " FROM " + tableTemp);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+ tableTemp);

            // Only reached when every statement above succeeded; it commits the rebuilt table.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * 获取表中字段名称
     */
    private String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor cursor = null;
        try {
           cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
           if (cursor != null) {
               int columnIndex = cursor.getColumnIndex("name");
               if (columnIndex == -1) {
                   return null;
               }
               int index = 0;
               // The array is sized from the cursor's row count, so each row fills exactly one
               // slot.
               columnNames = new String[cursor.getCount()];
               for(cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext()) {
                   columnNames[index] = cursor.getString(columnIndex);
                   index++;
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           if (cursor != null) {
               cursor.close();
           }
       }
        return columnNames;
    }

    /**
     * Tells upgradeTable which column list to copy from the old table into the rebuilt one; any
     * other value makes it roll back without copying.
     */
    public enum OPERATION_TYPE {
        COLUMN_ADD,
        COLUMN_DELETE,
        COLUMN_ADD_DELETE
    }
}
