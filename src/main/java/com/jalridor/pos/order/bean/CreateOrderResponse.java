/*
 * Order-creation reply: every AskOrderStatusResponse field plus a bar_code string.
 */
package com.jalridor.pos.order.bean;

public class CreateOrderResponse extends AskOrderStatus.AskOrderStatusResponse
{
    public String bar_code;
}
