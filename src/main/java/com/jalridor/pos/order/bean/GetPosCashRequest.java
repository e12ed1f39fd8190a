/*
 * Request naming the user, POS and store for a cash-sum query.
 */
package com.jalridor.pos.order.bean;

public class GetPosCashRequest {
    public String userid;
    public int pos_id;
    public int stores_id;
}
