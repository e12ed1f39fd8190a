/*
 * Asks for the POS session history of a store between two times given as strings.
 */
package com.jalridor.pos.manage.bean;

public class StorePosHistoryRequest {
    public String userid;
    public int stores_id;
    public String start_time;
    public String end_time;
}
