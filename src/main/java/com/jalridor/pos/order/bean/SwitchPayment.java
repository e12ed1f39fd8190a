/*
 * Groups the request and response shapes for switching an order's payment method: the request
 * names the user, the store, the order number and the new payment id.
 */
package com.jalridor.pos.order.bean;

public class SwitchPayment {

    /************** 切换支付方式 **************/
    public static class SwitchPaymentRequest {

        public String userid;
        public int stores_id;
        public String order_sn;
        public int pay_id;

    }

    public static class SwitchPaymentResponse {

        public int status;
        public String msg;
        public int order_id;
        public int pay_id;
        public String currency_code;
        public String order_sn;
        public double org_price;

    }

}
