/*
 * Identifies the store order, store and user whose payment data is requested.
 */
package com.jalridor.pos.vendingmachine.bean;

public class GetGlobalPayRequest {
    public int storeorder_id;
    public int stores_id;
    public String userid;
}
