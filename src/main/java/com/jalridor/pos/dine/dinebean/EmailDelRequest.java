/*
 * Request that sends a store, a user and one id for an email delete call.
 */
package com.jalridor.pos.dine.dinebean;

public class EmailDelRequest {
    public int stores_id;
    public String userid;
    public int id;
}
