/*
 * A local order header stored through ORMLite: the order_sn, store, pos_history_id, cashier,
 * creation date, table and head counts, and a remark.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.LocalOrderDaoImpl;

@DatabaseTable(daoClass = LocalOrderDaoImpl.class)
public class LocalOrderBean {
    /**
     * Private key assigned by ORMLite on insert; within this class only toString exposes it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public long order_sn;
    @DatabaseField
    public int stores_id;
    @DatabaseField
    public int pos_history_id;
    @DatabaseField
    public int cashier_id;
    @DatabaseField
    public String create_date;
    @DatabaseField
    public int table_id;
    @DatabaseField
    public String table_name;
    @DatabaseField
    public int table_people;//人数
    @DatabaseField
    public int table_people_use;//正常小点时为0，合并时，为A桌和B桌的人数之和，同台合桌时为传入的值
    @DatabaseField
    public String str_mark;
    /**
     * Plain int with no default, so it reads 0 whenever it is left unset.
     */
    @DatabaseField
    public int table_cate_id;//合桌传0，正常都需要传

    /**
     * Covers every column except table_cate_id, so two orders that differ only there print the
     * same.
     */
    @Override
    public String toString() {
        return "LocalOrderBean{" +
                "id=" + id +
                ", order_sn=" + order_sn +
                ", stores_id=" + stores_id +
                ", pos_history_id=" + pos_history_id +
                ", cashier_id=" + cashier_id +
                ", create_date='" + create_date + '\'' +
                ", table_id='" + table_id + '\'' +
                ", table_name=" + table_name +
                ", table_people=" + table_people +
                ", table_people_use='" + table_people_use + '\'' +
                ", str_mark='" + str_mark + '\'' +
                '}';
    }
}
