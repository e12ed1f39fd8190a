/*
 * Request and response shapes for a refund. The request names the order, the store, the POS
 * session, a type code and the amount to refund. The response returns the remaining refundable
 * balance, the card and coupon amounts, and the payment and card lists.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class RefundsPayment {
    public static class RefundsPaymentRequest {
        public String userid;
        public String storeorder_id;
        public int stores_id;
        public int pos_history_id;
        public int type;
        public double back_price;
    }

    public static class RefundsPaymentResponse {
        public int status;
        public String msg;
        public double left_price;//还可以退款的余额
        public double card_back_price;//退卡卷的钱
        public double card_discount;//退优惠券的钱
        public ArrayList<PaymentBean.PaymentBean2> pay_list;
        public ArrayList<RefundsPayment.RefundsCard> card_list;
    }

    /**
     * A refunded card keeps every field of PaymentBean2 and adds voucher identity, price,
     * discount, refund face value and sn.
     */
    public static class RefundsCard extends PaymentBean.PaymentBean2 {
        public String user_voucher_id;
        public String goods_name;
        public double base_price;
        public double discount;
        public double should_back_price;//应该退回的面值
        public String sn;
    }
}
