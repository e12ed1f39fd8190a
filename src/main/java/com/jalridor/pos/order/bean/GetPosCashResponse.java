/*
 * Response carrying a status, message and the POS cash sum as a double.
 */
package com.jalridor.pos.order.bean;

public class GetPosCashResponse {
    public int status;
    public String msg;
    public double cash_sum;
}
