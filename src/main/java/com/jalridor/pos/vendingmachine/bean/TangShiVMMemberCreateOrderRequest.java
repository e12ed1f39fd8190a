/*
 * Builds the request body for creating an order tied to a member. It has the same store, terminal,
 * history, cashier and payment fields as the plain create-order request, adds nfc, and has no
 * version field. Line items use its own GoodsList type. Field names repeat the sample's keys; only
 * userid has no key there. Unset fields keep Java defaults, so list is null rather than empty
 * until it is assigned.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.util.ArrayList;
import java.util.List;

public class TangShiVMMemberCreateOrderRequest {

    /**
     * stores_id : 274
     * pos_id : 272
     * pos_history_id : 200
     * pos_cashier_userid : aaaaaa
     * nfc : 6666666
     * pay_id : 7
     * list : [{"goods_id":3,"goods_name":"999","tag_arr":["1","2","3"],"base_price":10,"weightqty":0.5,"weightprc":0.5,"goods_qty":1,"goods_sn":"44","goods_type_id":121212,"goods_type_name":"一一一一二","goods_uuid":"aaaaa","is_set_meal":1,"gather_smr_itemid":11,"goods_itemid":1,"set_meal_goods_id":112,"set_meal_goods_itemid":1,"set_meal_rule_id":11,"set_meal_rule_itemid":1,"set_meal_rule_name":"22222","set_meal_rule_select_min":1,"set_meal_rule_select_max":1111},{"goods_id":3,"goods_name":"999","base_price":10,"weightqty":0.5,"weightprc":0.5,"goods_qty":1,"goods_sn":"66","goods_type_id":121212,"goods_type_name":"一一一一一","goods_uuid":"aaaaa","is_set_meal":1,"gather_smr_itemid":11,"goods_itemid":2,"set_meal_goods_id":112,"set_meal_goods_itemid":10,"set_meal_rule_id":11,"set_meal_rule_itemid":29,"set_meal_rule_name":"166","set_meal_rule_select_min":1,"set_meal_rule_select_max":1111}]
     */

    public String userid;
    public int stores_id;
    public int pos_id;
    public int pos_history_id;
    public String pos_cashier_userid;
    /**
     * Held as text, so the value keeps its characters exactly as given, including any leading
     * zeros.
     */
    public String nfc;
    public int pay_id;
    public List<GoodsList> list;

    /**
     * A separate type from TangShiVMCreateOrderRequest.GoodsList, even though both declare the
     * same 25 fields with the same types. Entries cannot be assigned across the two requests and
     * must be copied field by field.
     */
    public static class GoodsList {
        /**
         * goods_id : 3
         * goods_name : 999
         * tag_arr : ["1","2","3"]
         * base_price : 10.0
         * weightqty : 0.5
         * weightprc : 0.5
         * goods_qty : 1
         * goods_sn : 44
         * goods_type_id : 121212
         * goods_type_name : 一一一一二
         * goods_uuid : aaaaa
         * is_set_meal : 1
         * gather_smr_itemid : 11
         * goods_itemid : 1
         * set_meal_goods_id : 112
         * set_meal_goods_itemid : 1
         * set_meal_rule_id : 11
         * set_meal_rule_itemid : 1
         * set_meal_rule_name : 22222
         * set_meal_rule_select_min : 1
         * set_meal_rule_select_max : 1111
         * force_new_page : 1
         * page_num : 1
         * set_meal_flag : 1
         */

        public int goods_id;
        public String goods_name;
        /**
         * A concrete ArrayList. The second entry in the outer sample has no tag_arr key, and this
         * field stays null unless it is set.
         */
        public ArrayList<String> tag_arr;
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
        /**
         * force_new_page, page_num and set_meal_flag appear in the field sample above but not in
         * the outer list sample. They stay 0 if never set.
         */
        public int force_new_page;
        public int page_num;
        //是否是主商品
        public long set_meal_flag;
        public String sale_unit_name;

    }
}
