package com.jalridor.pos.dine.dinebean;

/**
 * 退台位
 * <p>
 * 接口名称：
 * pos-api.php?m=LeaveTable
 * <p>
 * 传入参数：
 * param = {
 * 	"stores_id" : 11,
 *  "type":1,//类型：1=未提交的台位手动退， 2=已清空购物车->退台位
 *  "table_flag":359,
 * 	"userid" : ""
 * };
 * 返回参数：
 * return = {
 *  "status":1,
 *  "msg":""
 * }
 */

public class LeaveTable {
    public static class LeaveTableRequest {
        public int stores_id;
        public String userid;
        /**
         * 1 = manually leave a table that was never submitted, 2 = leave after the cart was
         * emptied.
         */
        public int type;
        public int table_flag;
    }

    public static class LeaveTableResponse {
        public int status;
        public String msg;
    }
}
