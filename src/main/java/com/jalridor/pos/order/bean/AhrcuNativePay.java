/*
 * Payloads for a payment that sends no payer code: the request matches the micro-pay request minus
 * payCode, and the response returns qrUrl and qrToken together with ids and the batch number.
 */
package com.jalridor.pos.order.bean;

public class AhrcuNativePay {
    public static class AhrcuNativePayRequest {
        public int storeid;
        public String outTradeNo;
        public String transAmount;
        public String batchNo;
        public String traceNo;
        public String nonceStr;
    }

    public static class AhrcuNativePayResponse {
        public String resultCode;
        public String message;
        public String merchantNo;
        public String terminalNo;
        public String traceNo;
        public String referNo;
        public String qrUrl;
        public String qrToken;
        public String batchNo;
        public String cposOrderId;
        public String resultMessage;
    }
}
