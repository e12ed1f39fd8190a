package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;

/**
 * <p>
 * 接口名称：
 * pos-api.php?m=LockSwitch
 * <p>
 * 传入参数：
 * param = {
 * 	"stores_id" : 11,
 * 	"userid" : "",
 * 	"table_flag":216,
 *  "lock_id":18,
 *  "pos_id":1
 * };
 * 返回参数：
 * return = {
 * 	"status":1,
 * 	"msg":"",
 *  "lock_info": { ... }
 * }
 */

public class LockSwitch {

    /**
     * Same fields as LockLeaveRequest, but the response returns the lock_info for the table.
     */
    public static class LockSwitchRequest {
        public int stores_id;
        public String userid;
        public int table_flag;
        public int lock_id;
        public int pos_id;
    }

    /**
     * status and msg come from BaseResponse; lock_info reuses the CartDetails4 lock type.
     */
    public static class LockSwitchResponse extends BaseResponse {
        public CartDetails4.LockInfo lock_info;
    }
}
