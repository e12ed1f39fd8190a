/*
 * A reservation or wait-list message saved per store, POS and pos_history_id, with the online
 * order ids it points to, a sort_id and an isUsed flag.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.ReserveOrderMsgDaoImpl;

@DatabaseTable(daoClass = ReserveOrderMsgDaoImpl.class)
public class ReserveOrderMsgBean {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public int stores_id;
    @DatabaseField
    public int pos_id;
    @DatabaseField
    public int pos_history_id;//本次上班的pos_history_id
    @DatabaseField
    public int wait_num;//叫号,等位号
    @DatabaseField
    public int user_order_id;//预约单ID
    @DatabaseField
    public String user_order_sn;//线上单号
    @DatabaseField
    public int storeorder_id;//线上堂食单id
    @DatabaseField
    public int sort_id;//1，预约， 2，等位，3，二维码, 每家店不一样，有些会把其他的也纳入等位，目前默认都取值为1
    /**
     * Starts false on each new row; it is a column like the others, so a change to it only lasts
     * once the row is saved.
     */
    @DatabaseField
    public boolean isUsed = false;

    /**
     * Leaves out the id, storeorder_id and sort_id, so two messages that differ only in those
     * print the same.
     */
    @Override
    public String toString() {
        return "stores_id：" + stores_id +
                "，pos_id：" + pos_id +
                "，pos_history_id：" + pos_history_id +
                "，wait_num：" + wait_num +
                "，user_order_id：" + user_order_id +
                "，user_order_sn：" + user_order_sn +
                "，isUsed：" + isUsed;
    }
}
