/*
 * Request and response for looking up a card or voucher by its sn; the response carries a single
 * CardBean, which can be sorted and serialized.
 */
package com.jalridor.pos.order.bean;

import java.io.Serializable;

public class GetCardBySn {
    public static class GetCardBySnRequest {
        public String userid;
        public int stores_id;
        public String sn;
    }

    public static class GetCardBySnResponse {
        public int status;
        public String msg;
        public CardBean list;
    }

    public static class CardBean implements Comparable<CardBean>, Serializable {
        public int ordercharge_id;
        public int user_voucher_id;
        public String sn;
        public String valid_end_date;
        public String rmk;
        public String goods_name;
        public double discount = 0;//折扣
        public double total_price;
        public double left_price;//剩余价格
        public boolean limit = true;//折扣券限定价格满X减Y
        public double deductMoney;//实际抵扣金额,添加,后期计算
        /**
         * Compares valid_end_date as plain strings, so the order is chronological only when every
         * date uses the same fixed-width, largest-unit-first format; a null valid_end_date on
         * either side throws NullPointerException.
         */
        @Override
        public int compareTo(CardBean cardBean) {
            return this.valid_end_date.compareTo(cardBean.valid_end_date);
        }
    }
}
