/*
 * Member search by keyword within a store; type is 0 unless set.
 */
package com.jalridor.pos.manage.bean;

public class MemberRequest {
    public String userid;
    public int stores_id;
    public String keyword;
    public int type = 0;
}
