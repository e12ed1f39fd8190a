/*
 * Paged query for POS session history between two date strings, filtered by store, POS and
 * isactive, where firstRow and listRows select the page.
 */
package com.jalridor.pos.manage.bean;

public class ConversationHistoryRequest {

    public String startdate;
    public String enddate;
    public String userid;
    public int stores_id;
    public int pos_id;
    public int isactive;
    public int firstRow;
    public int listRows;

}
