/*
 * Partial refund request that inherits every RefundsAllRequest field and adds the lines to refund
 * as RefundsBeanPart entries.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * Description: 收银员部分退款
 */

public class RefundsPartRequest extends RefundsAllRequest{
    public ArrayList<RefundsBeanPart> list;

    public static class RefundsBeanPart {
        public String storeorder_item_id;
        public int goods_id;
        public int goods_itemid;
        public double base_price;
        public double tuihuo_qty;
        public int is_set_meal;
        public long set_meal_flag;

        /**
         * Sets only these four values, so storeorder_item_id stays null and is_set_meal and
         * set_meal_flag stay 0 until assigned; there is no no-argument constructor.
         */
        public RefundsBeanPart(int goods_id, int goods_itemid, double base_price, double tuihuo_qty) {
            this.goods_id = goods_id;
            this.goods_itemid = goods_itemid;
            this.base_price = base_price;
            this.tuihuo_qty = tuihuo_qty;
        }

        @Override
        public String toString() {
            // Leaves out storeorder_item_id and the set-meal fields, for example
            // RefundsBeanPart{goods_id=5, goods_itemid=9, base_price=3.5, tuihuo_qty=1.0}.
            return "RefundsBeanPart{" +
                    "goods_id=" + goods_id +
                    ", goods_itemid=" + goods_itemid +
                    ", base_price=" + base_price +
                    ", tuihuo_qty=" + tuihuo_qty +
                    '}';
        }
    }
}
