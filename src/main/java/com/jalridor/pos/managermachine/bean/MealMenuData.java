/*
 * ORMLite table entity for a locally stored menu, holding a generated id, the last save date, a
 * name and a JSON body, and read and written through MealMenuDataImpl.
 */
package com.jalridor.pos.managermachine.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.MealMenuDataImpl;

@DatabaseTable(daoClass = MealMenuDataImpl.class)
public class MealMenuData {
    /**
     * ORMLite assigns the id on insert; a new object should leave it at 0 so that a value is
     * generated.
     */
    @DatabaseField(generatedId = true)
    public int id;//唯一标识
    @DatabaseField()
    public String last_save_date;//最后修改时间
    @DatabaseField()
    public String menu_name;
    @DatabaseField()
    public String menu_json;

}
