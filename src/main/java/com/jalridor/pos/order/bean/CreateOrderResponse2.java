/*
 * Flat order-creation reply whose order_id is a String; it does not inherit
 * AskOrderStatusResponse.
 */
package com.jalridor.pos.order.bean;

/**
 * 创建外卖订单
 */
public class CreateOrderResponse2 {
    public int status;
    public String msg;
    public String order_id;
    public String order_sn;
    public int pay_id;
    public int pay_status;
    public double org_price;
}
