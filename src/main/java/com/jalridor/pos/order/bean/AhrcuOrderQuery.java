/*
 * Payloads for asking a payment's state by any of three order numbers, along with store, batch and
 * trace numbers.
 */
package com.jalridor.pos.order.bean;

public class AhrcuOrderQuery {
    public static class AhrcuOrderQueryRequest {
        public String outTradeNo;//商家订单号
        public String itpOrderId;//支付宝/微信/Bdwallet合作方订单号
        public String cposOrderId;//瑞联系统订单号
        public String nonceStr;
        public int storeid;
        public String batchNo;
        public String traceNo;
    }

    /**
     * Holds the micro-pay response fields except referNo, plus outTradeNo, qrTradeType and
     * timeEnd.
     */
    public static class AhrcuOrderQueryResponse {
        public String resultCode;
        public String outTradeNo;
        public String message;
        public String merchantNo;
        public String outletName;
        public String terminalNo;
        public String traceNo;
        public String qrTradeType;
        public String tradeChannel;
        public String errorDesc;
        public String payUserInfo;
        public String transAmount;
        public String batchNo;
        public String cposOrderId;
        public String itpOrderId;
        public String chnOrderId;
        /**
         * Kept as raw text; this class gives its values no meaning.
         */
        public String orderStatus;
        public String timeEnd;
        public String transTime;
        public String paidTime;
        public String commissionCharge;
        public String resultMessage;
    }
}
