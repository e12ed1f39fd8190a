/*
 * Online order query holding filters by goods_sn, username, the two enterdate bounds, wait_num,
 * order_sn and keyword, with paging through listRows and firstRow like the page fields of
 * KitchenResponse.
 */
package com.jalridor.pos.manage.bean;

public class OnlineOrderRequest {
    public String userid;
    public int stores_id;
    public String goods_sn;
    public String username;
    public String enterdate1;
    public String enterdate2;
    public String wait_num;
    public String order_sn;
    public String keyword;
    public int listRows;
    public int firstRow;
}
