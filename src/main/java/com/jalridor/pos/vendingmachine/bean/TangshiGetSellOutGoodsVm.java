/*
 * Groups the request, reply and item types used to fetch sold-out goods.
 * TangshiGetSellOutGoodsRequest names the store, terminal and category, and the reply's list holds
 * SellOutGoods entries. All three types are static nested classes, so each can be created without
 * an enclosing instance.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.util.List;

public class TangshiGetSellOutGoodsVm {

    public static class  TangshiGetSellOutGoodsResponse{

        /**
        * "status": 200,
	    * "msg": "Success OK!",
        * "list"
        */

        public int status;
        public  String msg;
        public List<SellOutGoods> list;
    }

    /**
     * The hot dates stay as text and are not parsed here. isactive and goods_itemid have no sample
     * key, and every int field reads 0 when unset.
     */
    public static class SellOutGoods{
        /**
         *  "is_sell_out": 1,
         * "goods_id": 98116,
         * "hot_start_date": "2023-09-01",
         *  "hot_end_date": "2023-10-01",
         *  "is_timing": 1,
         * "status": 1
         */

        public int is_sell_out;
        public int goods_id;
        public String hot_start_date;
        public String hot_end_date;
        public int is_timing;
        public int status;
        public int isactive;
        public int goods_itemid;
    }

    /**
     * stores_id : 1
     * pos_id
     * pos_ip : 192.168.2.33
     * pos_cate_id : 38
     */

    public static class TangshiGetSellOutGoodsRequest{
        public String userid;
        public int stores_id;
        public int pos_id;
        public String pos_ip;
        public int pos_cate_id;
    }
}
