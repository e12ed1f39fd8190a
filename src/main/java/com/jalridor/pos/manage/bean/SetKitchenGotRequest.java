/*
 * Extends ClosePosRequestF with a list of store order id strings.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class SetKitchenGotRequest extends ClosePosRequestF {
    public ArrayList<String> storeorder_id_arr;
}
