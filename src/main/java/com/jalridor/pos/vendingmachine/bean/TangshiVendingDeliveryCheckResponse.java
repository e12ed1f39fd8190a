package com.jalridor.pos.vendingmachine.bean;

/**
 * Success is status 200 with msg "Success OK!".
 */
public class TangshiVendingDeliveryCheckResponse {

    /**
     * status : 200
     * msg : Success OK!
     */

    public int status;
    public String msg;
}
