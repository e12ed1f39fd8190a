/*
 * Request carrying only userid and stores_id for the vending delivery query.
 */
package com.jalridor.pos.vendingmachine.bean;

public class TangshiVendingDeliveryRequest {

    /**
     * stores_id : 267
     */

    public String userid;
    public int stores_id;
}
