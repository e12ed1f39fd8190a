/*
 * Request identifying a store and one store order, plus userid.
 */
package com.jalridor.pos.vendingmachine.bean;

public class VmTuiHuoSumbitRequest {

    /**
     * stores_id : 267
     * storeorder_id : 153
     */

    public String userid;
    public int stores_id;
    public int storeorder_id;
}
