/*
 * Reply to a vending log insert, with a numeric status and a message.
 */
package com.jalridor.pos.vendingmachine.bean;

public class InsertVendingLogResponse {
    public int status;
    public String msg;}
