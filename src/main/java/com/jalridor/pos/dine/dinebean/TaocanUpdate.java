/*
 * Shapes the call that changes the attributes of set-meal items in a cart. The request names the
 * buyer, the table_flag and the changed cart lines. The reply returns the card totals and the cart
 * ids the UI uses to update.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.order.bean.CreateOrderRequest;

import java.util.ArrayList;

/**
 * 改套餐菜品属性
 * <p>
 * "stores_id" : 11,
 * "userid" : "",
 * "buyer_id" : 1146,
 * "table_flag":2956,
 * "list":[{"parent":3296,"cart_id":3297,"attr":[1,2,3],"old_attr_id":4},{}]
 * }
 */

public class TaocanUpdate {

    public static class TaocanUpdateRequest {
        public int stores_id;
        public String userid;
        public int buyer_id;
        public int table_flag;
        public int cart_id;
        public ArrayList<CreateOrderRequest.CartGoods> list;
    }

    public static class TaocanUpdateResponse extends BaseResponse {

        public double card_price_all;
        public int cart_id;

        public ArrayList<CartDetails.MyCardBean> card_arr;

        public int delete_cart_id;//如果有id,直接在现有ui上移除
        /**
         * Each GoodsCartId entry pairs a cart id with its goods uuid.
         */
        public ArrayList<GoodsCartId> cart_id_arr;

    }
}
