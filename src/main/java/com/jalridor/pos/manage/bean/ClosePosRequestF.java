/*
 * Base fields for closing a POS: user, store, POS, store order and kitchen-transfer values as
 * strings, plus a numeric pos_history_id.
 */
package com.jalridor.pos.manage.bean;

public class ClosePosRequestF {


    public String userid;
    public String stores_id;
    public String pos_id;
    public String storeorder_id;
    public String transfer_kitchen_order;
    public int pos_history_id;

}
