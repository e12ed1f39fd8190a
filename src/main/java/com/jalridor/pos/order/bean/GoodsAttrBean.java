/*
 * Stores one specification group of a goods item in an ORMLite table, identified by goods_id and
 * sub_attrid together with its name.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.GoodsAttrDaoImpl;

import java.util.ArrayList;

//本地数据库仅保存每个商品规格的数据，即带有sub_attrname的数据记录，attrvalue_id, attr_value的保存
//存在jsonList json字符串中，读取时需要解析json字符串得到并赋值给list属性，之后使用list属性数据对象
@DatabaseTable(daoClass = GoodsAttrDaoImpl.class)
public class GoodsAttrBean {
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Not a column, so it is null after a database load until code fills it.
     */
    public ArrayList<GoodsAttrInnerBean> list;
    @DatabaseField
    public int goods_id;
    @DatabaseField
    public int sub_attrid;
    @DatabaseField
    public String sub_attrname;
    @DatabaseField
    public String jsonList;

    public class GoodsAttrInnerBean {
        public int attrvalue_id;
        public String attr_value;
    }

}
