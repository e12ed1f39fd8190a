/*
 * ORMLite-mapped payment method of a POS, stored through PayTypeDaoImpl, with each annotated field
 * as a column and id generated on insert. seperate_name and type carry no annotation, so they are
 * not stored and come back null after a load.
 */
package com.jalridor.pos.manage.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.PayTypeDaoImpl;

/**
 * Description:
 */
@DatabaseTable(daoClass = PayTypeDaoImpl.class)
public class PayType {
    public String seperate_name;
    public String type;
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public  int tplpay_id;
    @DatabaseField
    public  int pos_id;
    @DatabaseField
    public String pay_name;
    @DatabaseField
    public String tchin_pay_name;
    @DatabaseField
    public String schin_pay_name;
    @DatabaseField
    public String img;
    @DatabaseField
    public int timeout = 60;//默认60秒
    @DatabaseField
    public int collectid;//0 表示POS现金支付 1 其他支付
    @DatabaseField
    public int pos_type;
    @DatabaseField
    public String ulp_desc;
    @DatabaseField
    public int xrate_id;
    @DatabaseField
    public int stores_id;
}
