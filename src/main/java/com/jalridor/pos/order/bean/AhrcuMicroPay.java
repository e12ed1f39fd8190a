/*
 * Request and response for a payment where the store submits a payer's code (payCode) with an
 * amount and trade number. All response fields, amounts and times included, arrive as Strings.
 */
package com.jalridor.pos.order.bean;

public class AhrcuMicroPay {
    public static class AhrcuMicroPayRequest {
        public int storeid;
        public String outTradeNo;
        /**
         * This is the only field this request has that AhrcuNativePayRequest lacks.
         */
        public String payCode;
        /**
         * The amount is kept as text, so this class does no formatting or rounding.
         */
        public String transAmount;
        public String batchNo;
        public String traceNo;
        public String nonceStr;
    }

    public static class AhrcuMicroPayResponse {
        public String resultCode;
        public String message;
        public String merchantNo;
        public String outletName;
        public String terminalNo;
        public String traceNo;
        public String referNo;
        public String errorDesc;
        public String payUserInfo;
        public String transAmount;
        public String batchNo;
        public String cposOrderId;
        public String itpOrderId;
        public String chnOrderId;
        public String orderStatus;
        public String tradeChannel;
        public String transTime;
        public String paidTime;
        public String commissionCharge;
        public String resultMessage;
    }
}
