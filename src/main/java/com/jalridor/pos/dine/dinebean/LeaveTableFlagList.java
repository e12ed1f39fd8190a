package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

/**
 * 各台位的购物车接口
 * <p>
 * 接口名称：
 * pos-api.php?m=LeaveTableFlagList
 * <p>
 * 传入参数：
 * param = {
 * 	"stores_id" : "1",
 * 	"userid" : ""
 * };
 * 返回参数：
 * return_json = {
 * 	"status":1,
 * 	"msg":"",
 * 	"all_count":"",
 * 	"list":[]
 * }
 */

public class LeaveTableFlagList {
    public static class LeaveTableFlagListRequest {
        public int stores_id;
        public String userid;
    }

    /**
     * Only stores_id and userid are sent; the response lists cart records across all tables of the
     * store, with all_count.
     */
    public static class LeaveTableFlagListResponse {
        public int status;

        public String msg;

        public ArrayList<DineRecord> list;

        public int all_count;
    }
}
