/*
 * Reply with totals for each payment method of a till.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 *Description:上头清帐页面  支付内容错误 详见getPosHistoryPayList接口返回值
 */

public class PaymentResponse {
        public int status;
        public String msg;
        public ArrayList<PaymentBean> list;

    /**
     * Inside this class the name PaymentBean means this nested class, not the top-level
     * PaymentBean, so list holds these rows.
     */
    public static class PaymentBean{
            public int pay_id;
            public String pay_name;
            public double all_org_price;
            public int all_order_id;
            public double gouwuka_price;
        }
}
