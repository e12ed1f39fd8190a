/*
 * Request naming a store and one vending_delivery_id to check, plus userid.
 */
package com.jalridor.pos.vendingmachine.bean;

public class TangshiVendingDeliveryCheckRequest {

    /**
     * stores_id : 267
     * vending_delivery_id : 101
     */

    public String userid;
    public int stores_id;
    public int vending_delivery_id;

}
