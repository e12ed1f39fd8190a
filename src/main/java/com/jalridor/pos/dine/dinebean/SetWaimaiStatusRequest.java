package com.jalridor.pos.dine.dinebean;

/**
 * 修改订单的状态
 * "stores_id" : "1",
 * "userid" : "",
 * "table_flags": ["111",...], //要修改的flag列表
 * "type": ""
 */

public class SetWaimaiStatusRequest {

    public int stores_id;

    public String userid;

    /**
     * Every flag listed here has its status changed in one call.
     */
    public String[] table_flags;

    public int type;

}
