/*
 * ORMLite-mapped voucher row whose persistence goes through VoucherDaoImpl; each annotated public
 * field becomes a column, while the generated id stays private.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.VoucherDaoImpl;

@DatabaseTable(daoClass = VoucherDaoImpl.class)
public class VoucherBean {
    /**
     * The database assigns this key on insert, so a bean that has not been stored still holds
     * zero.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public String sn;

    @DatabaseField
    public String goods_name;

    @DatabaseField
    public double default_price;

    @DatabaseField
    public double default_discount;

    @DatabaseField
    public String valid_end_date;

    @DatabaseField
    public double discount;

    @DatabaseField
    public double total_price;

    @DatabaseField
    public String enterdate;

    @DatabaseField
    public int user_voucher_id;

    @DatabaseField
    public int stores_id;

    @DatabaseField
    public int isactive;// 使用状态

    @DatabaseField
    public double leftmoney;

    @DatabaseField
    public String rmk;

    @DatabaseField
    public int enter_userid;

    /**
     * Not annotated, so selection state lives only in memory and is never written to the table.
     */
    public boolean isSelected;
}
