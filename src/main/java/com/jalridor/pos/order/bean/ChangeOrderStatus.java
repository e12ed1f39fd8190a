/*
 * Request that changes an order's status with a print choice, charge and change amounts and
 * optional payment lines. The reply reuses AskOrderStatusResponse.
 */
package com.jalridor.pos.order.bean;

import com.jalridor.pos.manage.bean.PaymentBean;

import java.util.ArrayList;

public class ChangeOrderStatus {
    public static class ChangeOrderStatusRequest {
        public int stores_id;//门店ID
        public String userid;//当前登陆用户的ID
        public String order_sn;//订单ID
        public int is_print;//1：打印//2：不打印
        public double pos_charge = 0;//pos_charge
        public double pos_give_change = 0;//pos_give_change
        /**
         * Stays null unless the caller sets payment lines.
         */
        public ArrayList<PaymentBean.PaymentBean1> pay_data = null;//["id"|金额,"id"|金额]
    }

    public static class ChangeOrderStatusResponse extends AskOrderStatus.AskOrderStatusResponse {

    }
}
