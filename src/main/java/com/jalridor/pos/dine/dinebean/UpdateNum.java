/*
 * Carries cart quantity updates for one table_flag. UpdateNumRequest sends CartArr entries of
 * cart_id and num. UpdateNumResponse returns the card totals, the overall total and a
 * returnCartArr per line; set-meal lines also list MealItem children with their own totals.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;

import java.util.ArrayList;

/**
 * 根据购物车数量提交
 *<p>
 * 接口名称：
 * pos-api.php?m=UpdateNum
 *<p>
 * 传入参数：
 * param = {
 * 	"stores_id" : 11,
 * 	"userid" : "",
 * 	"cart_arr":[
 * 	{"cart_id":4602,"num":2}
 * 	],
 * 	"table_flag":2956
 * };
 * 返回参数：
 * return = {
 * 	"status":1,
 * 	"msg":"",
 * 	"card_price_all":418,
 * 	"all_total_price":1276.99,
 *  "return_cart_arr":[]
 * }
 */

public class UpdateNum {



    public static class UpdateNumRequest {
        public int stores_id;
        public String userid;
        public int table_flag;
        public ArrayList<CartArr> cart_arr;
    }
    public static class MealItem {

        public double base_price;

        public int cart_id;

        public int goods_qty;

        public double total_price;

    }

    public static class returnCartArr {

        public int is_set_meal;

        public ArrayList<MealItem> set_meal_item;

        public int status;
        public int num;
        public int cart_id;

        public double set_meal_total_price;

        public double total_price;


    }

    public static class UpdateNumResponse extends BaseResponse {

        public double card_price_all;
        public double all_total_price;
        public ArrayList<CartDetails.MyCardBean> card_arr;

        /**
         * return_cart_arr has no public modifier, so only code in this package can read it
         * directly.
         */
        ArrayList<UpdateNum.returnCartArr> return_cart_arr;

    }
    /**
     * Each entry gives a cart line and its quantity, for example cart_id 4602 with num 2 from the
     * header sample.
     */
    public static class CartArr {
        public int cart_id;
        public int num;
    }

}
