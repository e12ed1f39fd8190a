/*
 * Payload classes for asking about an order's status and for reporting a finished card or gateway
 * payment on an order. AskOrderStatusResponse is also the base of AAA.Response,
 * ChangeOrderStatusResponse and CreateOrderResponse, so they all share its fields.
 */
package com.jalridor.pos.order.bean;

import com.jalridor.pos.common.OrderMode;

import java.util.ArrayList;

/**
 * 查询订单的状态
 */

public class AskOrderStatus {
    public static class AskOrderStatusRequest {
        /**
         * 程序版本
         */
        public int version;
        public String userid;
        public int stores_id;
        public int tplpay_id;
        /**
         * 订单的ID
         */
        public String order_sn;
        public int is_print;//1：打印//2：不打印

        /**
         * False unless the caller sets it.
         */
        public boolean is_pay_force = false;
        /**
         * 1强制离线
         * 2强制在线
         */
        public int vm;
    }

    public static class AskOrderStatusResponse {
        /**
         * 0代码请求和操作失败
         * 1代表操作成功
         */
        public int status;
        public String msg;

        public int user_order_id;
        public String user_order_sn;

        public String order_sn;
        public double org_price;
        public String enterdate;

        public double cash_sum;//现金找零

        public double card_price_all;
        /**
         * Uses CreateDineOrder.MyCardBeanTemp, so each voucher entry also carries its voucher id,
         * total, order id and end date.
         */
        public ArrayList<CreateDineOrder.MyCardBeanTemp> card_arr;
        public int storeorder_id;
        public String sql;
        /**
         * Typed as Object, so it can hold any value; code reading it has to test its type before
         * casting.
         */
        public Object pay_msg;
        /**
         * Defaults to NETWORK_NORMAL as a string, so a response that never sets it reads as that
         * mode.
         */
        public String orderMode = OrderMode.NETWORK_NORMAL.toString();
        public String table_flag_sn;//自助取餐取的是流水号
        public int wait_num;//等待号
        public int wait_num_status;//00没时间，01有等待号和等待时间
        public String wait_num_msg;
    }

    /**
     * Reports a successful Ahrcu payment using the same id names as the Ahrcu response classes,
     * plus refund fields.
     */
    public static class SetAhrcuOrderPaySuccessRequest {
        public int stores_id;
        public int tplpay_id;
        public String order_sn;
        public String itpOrderId;
        public String tradeChannel;
        public String mchtRefundNo;
        public String nonceStr;
        public String cposOrderId;
        public int is_print;
        public boolean is_pay_force = false;
        public String userid;
        public String refundAmount;
        public String outTradeNo;
        public String traceNo;

    }

    /**
     * Reports a card payment: amounts, dates and times are Strings, and traceNo and msgId carry
     * their values for the receipt.
     */
    public static class SetPostOrderPaySuccessRequest {
        public int stores_id;

        public int tplpay_id;
        /**
         * 程序版本
         */
        public int version;
        public String userid;
        public String order_sn;

        public String ecrRef;

        public String merchantName;
        public String amt;//刷卡金额

        public String cardType;
        public String paymentBrand;//VISA
        public String traceNo;//票据号 需要打印到小票上。

        public String transAmt;
        public String txnTime;
        public String txnDate;

        public String merchantID;
        public String terminalId;
        public String msgId;//流水号 需要打印到小票上

        public String global_pay_json;

        public int is_print;
        public boolean is_pay_force = false;


    }
}
