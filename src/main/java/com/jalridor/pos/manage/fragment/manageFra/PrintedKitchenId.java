/*
 * Holder pairing a kitchen-print id with an integer table_flag, both set by the constructor.
 */
package com.jalridor.pos.manage.fragment.manageFra;

public class PrintedKitchenId {

    public String kitchen_id;   //厨打id
    public int table_flag;


    public PrintedKitchenId(String kitchen_id, int table_flag) {
        this.kitchen_id = kitchen_id;
        this.table_flag = table_flag;
    }
}
