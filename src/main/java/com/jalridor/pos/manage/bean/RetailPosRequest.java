/*
 * Sends a user id and store id together with a POS name.
 */
package com.jalridor.pos.manage.bean;

public class RetailPosRequest {
    public String userid;
    public int stores_id;
    public String pos_name;
}
