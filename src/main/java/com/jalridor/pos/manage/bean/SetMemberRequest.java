/*
 * Carries the user, store, table and memappid values for a member request.
 */
package com.jalridor.pos.manage.bean;

public class SetMemberRequest {
    public String userid;
    public int stores_id;
    public int table_flag;
    public int memappid;
}
