/*
 * One goods line of a kitchen order, mapped to an ORMLite table through KitchenGoodsNewDaoImpl.
 * Stored columns sit beside fields without @DatabaseField: itemattr, son_list, rule_list_gather
 * and the three booleans at the end. Those come back null or false after a load. storeorder_id,
 * order_printer_id and is_complete are indexed for lookups.
 */
package com.jalridor.pos.manage.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.KitchenGoodsNewDaoImpl;
import com.jalridor.pos.order.bean.DietTypeBean;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(daoClass = KitchenGoodsNewDaoImpl.class)
public class KitchenGoodsNew{
    /**
     * id is private and filled by the database on insert; no member of this class exposes it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(index = true)
    public String storeorder_id;
    /**
     * cart_id is unique, so inserting a second row with the same cart_id fails; rows whose cart_id
     * is never set all hold 0 and would collide.
     */
    @DatabaseField(unique = true)
    public int cart_id;
    @DatabaseField(index=true)
    public String order_printer_id;
    public ArrayList<GoodsAttrNew> itemattr;
    @DatabaseField
    public String sale_unit_name;

    @DatabaseField
    public String goods_name;
    @DatabaseField
    public String jsonAttrList;
    @DatabaseField
    public int goods_id;
    @DatabaseField
    public int goods_qty;
    @DatabaseField
    public String storeorder_item_id;
    @DatabaseField(index = true)
    public String is_complete;
    @DatabaseField
    public String goods_type_name;
    @DatabaseField
    public String goods_type_id;
    @DatabaseField
    public String printjob_id;
    @DatabaseField
    public String kitchen_id;
    @DatabaseField
    public int printer_id;
    @DatabaseField
    public int is_set_meal;
    @DatabaseField
    public int set_meal_goods_id;
    @DatabaseField
    public String create_date;
    @DatabaseField
    public String taocan_name;
    @DatabaseField
    public String tempTime;
    @DatabaseField
    public String str_specification;
    @DatabaseField
    public String can_print;
    @DatabaseField
    public double weightprc;
    @DatabaseField
    public double weightqty;
    @DatabaseField
    public double base_price;
    @DatabaseField
    public double cuxiao_price;
    @DatabaseField
    public double rent_price;
    @DatabaseField
    public String str_goods_tags;
    @DatabaseField
    public double goods_price;
    @DatabaseField
    public String print_pos_id_str;
    @DatabaseField
    public String jsonInnerGoodsList;
    @DatabaseField
    public int cartstatus_id;

    /**
     * waitCall is stored and defaults to "0", matching InnerKitchenGoodsNew.
     */
    @DatabaseField
    public String waitCall = "0";



    /**
     * son_list, rule_list_gather and the booleans below exist only in memory; the booleans start
     * false.
     */
    public ArrayList<InnerKitchenGoodsNew> son_list;

    public List<DietTypeBean> rule_list_gather;

    public boolean isSel;
    public boolean canAdd;

    public boolean existed;

}
