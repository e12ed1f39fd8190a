/*
 * Cancel reply holding a message and a numeric status.
 */
package com.jalridor.pos.vendingmachine.bean;

public class TangShiVMCancelResponse {
    public String msg;
    public int status;
}
