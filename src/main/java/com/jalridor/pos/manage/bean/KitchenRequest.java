/*
 * Request naming a store, a print position and a printer type; printer_pos_json is a raw ArrayList
 * with no element type.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class KitchenRequest {
    public String userid;
    public int stores_id;
    public ArrayList printer_pos_json;
    public int print_pos_id;
    public String printer_type;
}
