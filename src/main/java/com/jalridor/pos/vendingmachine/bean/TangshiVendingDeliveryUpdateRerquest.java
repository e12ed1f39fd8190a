/*
 * Request with exactly the same five fields as TangShiVmpsStockRequest, declared as a separate
 * type, so an instance of one cannot be used as the other.
 */
package com.jalridor.pos.vendingmachine.bean;

public class TangshiVendingDeliveryUpdateRerquest {


    /**
     * stores_id : 267
     * vending_delivery_id : 101
     * global_pay_json : vmps_fshan_r15_c23
     * port_enterdate : 30
     */

    public String userid;
    public int stores_id;
    public int vending_delivery_id;
    public String global_pay_json;
    public String port_enterdate;
}
