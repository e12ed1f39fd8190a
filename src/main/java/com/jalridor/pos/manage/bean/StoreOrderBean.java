/*
 * One store order id with two further string payloads.
 */
package com.jalridor.pos.manage.bean;

public class StoreOrderBean {
    public String storeorder_id;
    public String storeorder_json;
    public String app_json;
}
