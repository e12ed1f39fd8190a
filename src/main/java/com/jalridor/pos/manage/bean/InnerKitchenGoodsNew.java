/*
 * Plain data holder for one inner item of a kitchen goods line, the element type of
 * KitchenGoodsNew.son_list. It has no persistence annotations or behaviour, so code that builds
 * kitchen orders sets and reads every field directly.
 */
package com.jalridor.pos.manage.bean;

import com.jalridor.pos.order.bean.DietTypeBean;

import java.util.ArrayList;
import java.util.List;

public class InnerKitchenGoodsNew {
    private int id;
    public int goods_id;
    public String goods_name;
    public int set_meal_goods_id;
    public int printer_id;
    public int meal_goods_id;
    public int goods_qty;
    public String can_print;
    public int force_new_page;
    public String page_num;
    public String taocan_name;
    public String str_specification;
    public String print_pos_id_str;
    /**
     * waitCall starts as the string "0", the same default as KitchenGoodsNew.waitCall, so an item
     * that is never filled in carries "0" rather than null.
     */
    public String waitCall = "0";

    public ArrayList<GoodsAttrNew> itemattr;
    public double goods_price;
    public double base_price;
    public double cuxiao_price;
    public double shop_price;
    public String sale_unit_name;
    public double rent_price;

    public String jsonAttrList;
    public List<DietTypeBean> rule_list_gather;


    public int cart_id;

    public String storeorder_id;
    public String storeorder_item_id;
}
