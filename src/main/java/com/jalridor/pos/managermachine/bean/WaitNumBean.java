/*
 * ORMLite table entity for a wait number, keyed by a generated id and stored through
 * WaitNumDaoImpl; AskMachineBean carries lists of these.
 */
package com.jalridor.pos.managermachine.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.WaitNumDaoImpl;

@DatabaseTable(daoClass = WaitNumDaoImpl.class)
public class WaitNumBean {
    @DatabaseField(generatedId = true)
    public int id;//唯一标识
    @DatabaseField
    public String wait_num;
    @DatabaseField
    public long new_time;
    /**
     * The column is unique, so the database rejects a second row with a parent_order_sn that is
     * already stored; the field starts non-null.
     */
    @DatabaseField(unique = true)
    public String parent_order_sn = "";//单据编号
    @DatabaseField
    public String flag;
    @DatabaseField
    public String type;

}
