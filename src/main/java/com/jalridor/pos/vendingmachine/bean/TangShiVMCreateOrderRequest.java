/*
 * Builds the request body for creating an order from a terminal. The top-level fields identify the
 * store, terminal, history entry, payment method, cashier and version. list carries the line items
 * as this file's own GoodsList entries. Field names repeat the sample payload's keys one for one,
 * and only userid has no key in the sample. Nothing is initialised, so unset ints read 0, and
 * unset strings and list read null rather than empty.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.util.ArrayList;
import java.util.List;

public class TangShiVMCreateOrderRequest {

    /**
     * stores_id : 274
     * pos_id : 254
     * pos_history_id : 0
     * pay_id : 7
     * list : [{"goods_id":8435628,"goods_name":"橙","tag_arr":["d"],"sale_unit_name":"g","base_price":1000,"weightqty":1.11,"weightprc":1000,"goods_qty":1,"goods_sn":"2","goods_type_id":1619503942782,"goods_type_name":"服务类","goods_uuid":"d","is_set_meal":0,"gather_smr_itemid":8435629,"goods_itemid":8435630,"set_meal_goods_id":8435628,"set_meal_goods_itemid":8435630,"set_meal_rule_id":0,"set_meal_rule_itemid":0,"set_meal_rule_name":"","set_meal_rule_select_min":0,"set_meal_rule_select_max":0,"force_new_page":1,"page_num":2,"set_meal_flag":1}]
     * pos_cashier_userid : aaaaaaa
     * version : 4
     */

    public String userid;
    public int stores_id;
    public int pos_id;
    public int pos_history_id;
    public int pay_id;
    public String pos_cashier_userid;
    public int version;
    /**
     * Declared as the List interface, so any List implementation can be assigned. Its elements are
     * this file's GoodsList, which is a separate type from the member request's GoodsList even
     * though the fields match.
     */
    public List<GoodsList> list;

    /**
     * Static nested class, so entries can be created without an outer request instance. Prices and
     * weights are doubles, while most ids and counts are ints.
     */
    public static class GoodsList {
        /**
         * goods_id : 8435628
         * goods_name : 橙
         * tag_arr : ["d"]
         * sale_unit_name : g
         * base_price : 1000
         * weightqty : 1.11
         * weightprc : 1000
         * goods_qty : 1
         * goods_sn : 2
         * goods_type_id : 1619503942782
         * goods_type_name : 服务类
         * goods_uuid : d
         * is_set_meal : 0
         * gather_smr_itemid : 8435629
         * goods_itemid : 8435630
         * set_meal_goods_id : 8435628
         * set_meal_goods_itemid : 8435630
         * set_meal_rule_id : 0
         * set_meal_rule_itemid : 0
         * set_meal_rule_name :
         * set_meal_rule_select_min : 0
         * set_meal_rule_select_max : 0
         * force_new_page : 1
         * page_num : 2
         * set_meal_flag : 1
         */

        public int goods_id;
        public String goods_name;
        public String sale_unit_name;
        public double base_price;
        public double weightqty;
        public double weightprc;
        public int goods_qty;
        public String goods_sn;
        public int goods_type_id;
        public String goods_type_name;
        public String goods_uuid;
        public int is_set_meal;
        public int gather_smr_itemid;
        public int goods_itemid;
        public int set_meal_goods_id;
        public int set_meal_goods_itemid;
        public int set_meal_rule_id;
        public int set_meal_rule_itemid;
        public String set_meal_rule_name;
        public int set_meal_rule_select_min;
        public int set_meal_rule_select_max;
        public int force_new_page;
        public int page_num;
        //1主商品
        public long set_meal_flag;
        /**
         * Declared as the concrete ArrayList, not List, so only an ArrayList or one of its
         * subclasses can be assigned here.
         */
        public ArrayList<String> tag_arr;
    }
}
