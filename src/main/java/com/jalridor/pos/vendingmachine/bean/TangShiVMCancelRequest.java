/*
 * Cancel request naming the store, user and table_flag to act on.
 */
package com.jalridor.pos.vendingmachine.bean;

public class TangShiVMCancelRequest {
    public int stores_id;
    public String userid;
    public int table_flag;
}
