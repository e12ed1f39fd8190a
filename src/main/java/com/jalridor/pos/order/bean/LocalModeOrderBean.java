/*
 * An order kept locally as a JSON string in orderJson, along with the store, POS, user and session
 * it was made under, its creation time, refund user and wait number.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.LocalModeOrderDaoImpl;

@DatabaseTable(daoClass = LocalModeOrderDaoImpl.class)
public class LocalModeOrderBean {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public int stores_id;
    @DatabaseField
    public int pos_id;
    @DatabaseField
    public String userid;
    @DatabaseField
    public String sessionid;
    @DatabaseField
    public String orderJson;
    @DatabaseField
    public long createTime;
    @DatabaseField
    public String tuikuan_username;//退款用户名
    @DatabaseField
    public String tuikuan_userid;//退款user_id
    @DatabaseField
    public String defect_store_enterdate;//缺餐集餐时间
    @DatabaseField
    public int wait_num;//等位用
    @DatabaseField
    public int pos_history_id;
    /**
     * Every new row starts with order_status 3 unless code sets another value before saving.
     */
    @DatabaseField
    public int order_status = 3;
}
