package com.jalridor.pos.dine.dinebean;

/**
 * 退出锁定状态后点击的台位信息
 * <p>
 * 接口名称：
 * pos-api.php?m=LockLeave
 * <p>
 * 传入参数：
 * param = {
 * 	"stores_id" : 11,
 * 	"userid" : "",
 * 	"pos_id" : 1,
 * 	"table_flag":217,
 * 	"lock_id":36
 * };
 * 返回参数：
 * return = {
 * 	"status":1,
 * 	"msg":""
 * }
 */

public class LockLeave {
    /**
     * Sent after leaving the locked state; lock_id and pos_id name the lock and the POS terminal.
     */
    public static class LockLeaveRequest {
        public int stores_id;
        public String userid;
        public int table_flag;
        public int lock_id;
        public int pos_id;
    }
}
