/*
 * Request carrying a store plus a vending_delivery_id, its payment descriptor text and
 * port_enterdate, the same three values TangShiVmpsStock keeps locally.
 */
package com.jalridor.pos.vendingmachine.bean;

public class TangShiVmpsStockRequest {


    /**
     * stores_id : 267
     * vending_delivery_id : 1
     * global_pay_json : vmps_fshan_r15_c23
     * port_enterdate : 30
     */

    public String userid;
    public int stores_id;
    public int vending_delivery_id;
    public String global_pay_json;
    public String port_enterdate;
}
