/*
 * Status, message, and payment data kept as an unparsed JSON string.
 */
package com.jalridor.pos.vendingmachine.bean;

public class GetGlobalPayReponse {
    public String global_pay_json;
    public String msg;
    public int status;
}
