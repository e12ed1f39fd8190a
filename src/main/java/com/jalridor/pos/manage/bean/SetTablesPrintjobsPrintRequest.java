/*
 * Identifies one kitchen job, the printing POS and the table, with the ids held as strings.
 */
package com.jalridor.pos.manage.bean;

public class SetTablesPrintjobsPrintRequest {
    public String userid;
    public String stores_id;
    public String kitchen_id;
    public String print_pos_id;
    public int table_flag;
}
