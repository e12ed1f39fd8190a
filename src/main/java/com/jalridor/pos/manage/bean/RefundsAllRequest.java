/*
 * Whole-order refund request with order and store ids, the payment lines to refund, the cards to
 * return as RefundsCard serial and amount pairs, and the parent order number.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * Description:收银员退款
 */

public class RefundsAllRequest {
    public String userid;
    public int storeorder_id;
    public int stores_id;

    public ArrayList<PaymentBean> pay_data;
    public ArrayList<RefundsCard> card_back_arr;

    public String parent_order_sn;

    //退款接口传递的类
    public static class RefundsCard{
        public String sn;
        public double price;
    }

}
