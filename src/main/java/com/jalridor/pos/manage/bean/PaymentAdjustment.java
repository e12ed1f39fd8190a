/*
 * Request and reply pairs for reading and saving an order's payment adjustments. The get reply
 * lists PaymentBean2 rows, the set request sends PaymentBean1 rows, and the set reply returns
 * ZFTZBean entries of the kind OrderBean.zftz_list holds.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * Description:
 */
public class PaymentAdjustment {

    public static class GetPaymentAdjustmentRequest {
        public String userid;
        public int storeorder_id;
        public int stores_id;
        public int pos_history_id;
    }


    public static class GetPaymentAdjustmentResponse {
        public int status;
        public String msg;
        public ArrayList<PaymentBean.PaymentBean2> pay_list;
    }


    public static class SetPaymentAdjustmentRequest {
        public String userid;
        public int storeorder_id;
        public int stores_id;
        public ArrayList<PaymentBean.PaymentBean1> pay_data;
    }


    public static class SetPaymentAdjustmentResponse {
        public int status;
        public String msg;
        public ArrayList<OrderHistoryResponse.ZFTZBean> zftz_list;
    }

}
