/*
 * Request naming the user, store and till history id.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:
 */
public class PaymentRequest {
    public String userid;
    public int stores_id;
    public int pos_history_id;
}
