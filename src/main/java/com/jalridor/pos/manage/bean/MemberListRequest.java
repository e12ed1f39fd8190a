/*
 * Paged member list query, filtered by cate_id, memclass_id, hyzt, sort_type and keyword.
 */
package com.jalridor.pos.manage.bean;

public class MemberListRequest {
    public String userid;
    public int stores_id;
    public int cate_id;
    public int memclass_id;
    public int hyzt;
    public int sort_type;
    public String keyword;
    public int page;
}
