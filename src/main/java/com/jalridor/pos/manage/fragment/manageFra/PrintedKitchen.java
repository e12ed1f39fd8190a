/*
 * Holder for a kitchen-print id, printer id and user id; the constructor takes the printer id
 * first, then kitchen and user.
 */
package com.jalridor.pos.manage.fragment.manageFra;

public class PrintedKitchen {
    public String kitchen_id;   //厨打id
    public String print_pos_id; //后厨打印机id
    public String userid;       //用户id


    public PrintedKitchen(String print_pos_id, String kitchen_id, String userid) {
        this.kitchen_id = kitchen_id;
        this.userid = userid;
        this.print_pos_id = print_pos_id;
    }
}
