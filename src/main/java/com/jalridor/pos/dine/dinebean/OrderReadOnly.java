package com.jalridor.pos.dine.dinebean;

/**
 * 待结台台位切换只读状态
 * <p>
 * 接口名称：
 * pos-api.php?m=OrderReadOnly
 * <p>
 * 传入参数：
 * param = {
 * 	"stores_id" : 11,
 *  "is_QR_readonly":1,//是否只读状态：0=否； 1=是； 其它状态=不允许提交
 *  "table_flag":359,
 *  "type":"",//可以为空
 * 	"userid" : ""
 * };
 * 返回参数：
 * return = {
 *  "status":1,
 *  "msg":"",
 *  "is_QR_readonly":""//0=否；1=是； 其它状态=不允许提交
 * }
 */

public class OrderReadOnly {
    public static class OrderReadOnlyRequest {
        public int stores_id;
        public String userid;
        /**
         * 0 = editable, 1 = read-only; any other value blocks submission.
         */
        public int is_QR_readonly;
        public int table_flag;
        /**
         * May be left empty.
         */
        public String type;
    }

    public static class OrderReadOnlyResponse {
        public int status;
        public String msg;
        /**
         * Same 0/1 meaning as in the request, returned by the server.
         */
        public int is_QR_readonly;
    }
}
