/*
 * Request to change base prices of cart lines at one table. Each CartGoodsPrice pairs a cart_id
 * with its new base_price, both set in its constructor.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class SetGoodsPrice {
    public String userid;
    public int stores_id;
    public int table_flag;
    public ArrayList<CartGoodsPrice> cart_id_arr;

    public static class CartGoodsPrice {
        public int cart_id;
        public double base_price;

        public CartGoodsPrice(int cart_id, double base_price) {
            this.cart_id = cart_id;
            this.base_price = base_price;
        }
    }
}
