/*
 * Requests for applying cards to a table's cart and removing them. AddCouponRequest sends full
 * DineCouponBean entries with amounts and discount, while DeleteCouponRequest sends only sn and
 * ordercharge_id. Only the add response returns the updated card list and the card_price_all
 * total.
 */
package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

public class DineCoupon {
    public static class DineCouponBean {
        public String sn;
        public int ordercharge_id;
        public double left_price;
        public double use_price;
        /**
         * Example: an original price of 20 with discount 0.5 gives 20 × 0.5 = 10.
         */
        public double discount = 0;// 折扣，用此折扣乘以原价：0-1之间的小数
    }

    public static class DeleteCouponBean {
        public String sn;
        public int ordercharge_id;
    }

    public static class AddCouponRequest {
        public String userid;
        public int stores_id;
        public int table_flag;  //table_flag	无
        public ArrayList<DineCouponBean> card_arr;//卡信息数组
    }

    public static class DeleteCouponRequest {
        public String userid;
        public int stores_id;
        public int table_flag;  //table_flag	无
        public ArrayList<DeleteCouponBean> card_arr;//卡信息数组
    }

    public static class AddCouponResponse {
        public String msg;
        public int status;
        public double card_price_all;//	卡扣除的金额总数
        public ArrayList<CartDetails.MyCardBean> card_arr;//卡信息数组
    }

    public static class DeleteCouponResponse {
        public String msg;
        public int status;
    }
}
