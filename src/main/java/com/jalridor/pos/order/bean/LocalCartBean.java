/*
 * A cart line saved in a local ORMLite table and tied to its order through order_sn and
 * pos_history_id. Only annotated fields are columns. The card, tag lists, flags, totals and most
 * cart ids live in memory only and read back as null, 0 or false after a load. The three
 * TangShiTag lists start empty rather than null, so code can add to them without a null check.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.LocalCartDaoImpl;
import com.jalridor.pos.dine.dinebean.CartDetails;

import java.util.ArrayList;

@DatabaseTable(daoClass = LocalCartDaoImpl.class)
public class LocalCartBean {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public int goods_id;
    @DatabaseField
    public String goods_sn;
    @DatabaseField
    public int goods_itemid;
    @DatabaseField
    public String goods_name;
    @DatabaseField
    public int goods_type_id;//广宣位类别
    @DatabaseField
    public String goods_type_name;
    @DatabaseField
    public double goods_price;
    @DatabaseField
    public double cuxiao_price;//促销价保存
    @DatabaseField
    public String create_date;
    @DatabaseField
    public String update_date;
    @DatabaseField
    public double goods_qty;
    @DatabaseField
    public int is_set_meal;
    @DatabaseField
    public int is_weigh;
    @DatabaseField
    public int isuseattributes;//1有规格，0否，待定，给套餐使用
    @DatabaseField
    public long set_meal_flag;
    @DatabaseField
    public int pos_history_id;
    /**
     * A long, the same type as LocalOrderBean.order_sn.
     */
    @DatabaseField
    public long order_sn;
    @DatabaseField
    public String print_pos_id_str;
    @DatabaseField
    public double rent_price;
    @DatabaseField
    public String sale_unit_name;
    /**
     * sale_unit is not a column, unlike sale_unit_name, so after a reload it is 0 while the name
     * survives.
     */
    public int sale_unit;

    public int table_id;
    public int cartstatus_id;
    public int select_max;//套餐可以选择的总数，同时套餐的规则 min-max
    public String unitname;
    public String transfer_kitchen_time;//上菜时间，需要叫号
    public String buyer_username;
    public String goods_uuid;
    public String str_goods_tags;
    public String set_meal_rule_name;//节点名称
    public double total_price;
    public double taocan_base_price;
    public double taocan_total_price;
    public String update_time;
    public int is_print;//是否打印
    public double base_price;
    public GetCardBySn.CardBean cardBean;
    public ArrayList<String> goods_tags_select;
    public ArrayList<String> goods_tags;
    public int buyer_id;
    public ArrayList<DietTypeBean> rule_list;//menu副单用
    public AttrGoodsBean attrGoodsBean;
    public CartDetails.StampaGroupBean stampaGroupBean;//Stampa组基础信息
    public ArrayList<DietTypeBean> dietTypeBeans;//线上arraylist转为string存到数据库，读取的时候保存在这里，仅用于读取后使用

    @DatabaseField
    public String jsonAttrGoodsBean;//线上多规格存数据库的时候的转为json的string
    @DatabaseField
    public String jsonDietTypeBeans;//线上套餐存数据库的时候的ArrayList转为json的string

    /**
     * new_cart_id and cart_id are not columns, so a line read back from the database carries 0 in
     * both.
     */
    public int new_cart_id;
    public ArrayList<TangShiTag> goods_tags_all = new ArrayList<>();
    public ArrayList<TangShiTag> tangshi_tag = new ArrayList<>();
    public ArrayList<TangShiTag> tangshi_stores_tag = new ArrayList<>();
    public boolean isShowDetails;
    public String str_cart_goods_tags;
    public String str_stores_tags;
    public String json_tag_all;
    public boolean isReplenish;
    /*是否修改过规格的价格 is_pos_change_price  1 是0 否*/
    @DatabaseField
    public int is_pos_change_price = 0;
    /**
     * weightqty, weightprc and priceChange are stored here, whereas GoodsBean keeps its weight
     * fields in memory only.
     */
    @DatabaseField
    public double weightqty = 0;
    @DatabaseField
    public double weightprc = 0;
    @DatabaseField
    public double priceChange = 0;
    public boolean waitCall;
    public int cart_id;
    public boolean isSelected;
    public String strSelected;

    public int isactive;
}
