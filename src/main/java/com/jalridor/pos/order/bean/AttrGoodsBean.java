/*
 * ORMLite row for one goods variant: goods, item and gallery ids with price, attribute text, image
 * and sn. The database generates the id.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.AttrGoodsDaoImpl;

import java.util.ArrayList;

/**
 * attr_goods表
 */
@DatabaseTable(daoClass = AttrGoodsDaoImpl.class)
public class AttrGoodsBean {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int goods_id;
    @DatabaseField
    public int goods_gallery_id;
    @DatabaseField
    public int goods_itemid;
    @DatabaseField
    public double shop_price;
    @DatabaseField
    public String attribute_str;
    @DatabaseField
    public String jsonArr;
    @DatabaseField
    public String img;
    @DatabaseField
    public String goods_sn;

    public ArrayList<GoodsAttrId> attribute_arr;

    /**
     * A non-static inner class, so an instance needs an enclosing AttrGoodsBean.
     */
    public class GoodsAttrId {
        public int attrvalue_id;
    }


}
