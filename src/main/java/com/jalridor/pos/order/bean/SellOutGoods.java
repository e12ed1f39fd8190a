/*
 * Request and response for the sold-out goods list; the request adds nothing to SomeRequest, and
 * each entry gives a goods id and item id with its timing, period, reason and stock fields.
 */
package com.jalridor.pos.order.bean;

import java.util.ArrayList;

public class SellOutGoods {
    public static class SellOutGoodsRequest extends SomeRequest {

    }

    public static class SellOutGoodsResponse {
        public int status;
        public String msg;
        public ArrayList<SellOutGoodsBean> list;
    }

    /*is_timing 判断是不是立即售罄,0,立即售罄,1定时售罄*/
    public static class SellOutGoodsBean {
        public String reason;
        public String hot_end_date;
        public String hot_start_date;
        public int is_timing;
        public int goods_id;
        /*status 判断一个分类下的商品是否全部售罄*/
        public int status;
        public int isactive;
        public int goods_itemid;
        /**
         * stock, is_sell_out and isstockcount are separate ints; nothing in this class keeps them
         * consistent with each other.
         */
        public int stock;
        public int is_sell_out;
        public int isstockcount;
    }
}
