/*
 * Request body carrying only a user id and a store id.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:
 */

public class PosRequest {
    public String userid;
    public int stores_id;
}
