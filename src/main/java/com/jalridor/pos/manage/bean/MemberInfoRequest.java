/*
 * Request for one member, identified by memappid within a store.
 */
package com.jalridor.pos.manage.bean;

public class MemberInfoRequest {
    public int memappid;
    public String userid;
    public int stores_id;
}
