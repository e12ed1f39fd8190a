/*
 * Member contact details sent together with the user and store ids.
 */
package com.jalridor.pos.manage.bean;

public class RelationMemberRequest {
    public String userid;
    public int stores_id;
    public String phone;
    public String user_name;
    public String eamil;
    public String address;
}
