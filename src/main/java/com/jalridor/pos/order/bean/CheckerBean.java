/*
 * ORMLite row for one cashier: a generated local id plus cashier id, name, default flag, login
 * user id and password.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.CheckerDaoImpl;

/**
 * 收银员
 */
@DatabaseTable(daoClass = CheckerDaoImpl.class)
public class CheckerBean {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int cashier_id;//收银员ID
    @DatabaseField
    public String cashier_username;//收银员名字
    @DatabaseField
    public int is_default;//1：默认
    @DatabaseField
    public int cashier_userid;//后台用户登录ID
    @DatabaseField
    public String password;

    /**
     * Includes only cashier_id and cashier_username, so password and the other fields stay out of
     * the string.
     */
    @Override
    public String toString() {
        return "CheckerBean{" +
                "cashier_id=" + cashier_id +
                ", cashier_username='" + cashier_username + '\'' +
                '}';
    }
}
