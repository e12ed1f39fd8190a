package com.jalridor.pos.dine.dinebean;

/**
 * 堂食归零操作
 *<p>
 * 接口名称：
 * pos-api.php?m=OrderOperation
 *<p>
 * 传入参数：
 * param = {
 * 	"stores_id" : "3",
 *  "order_id":"",//40+个字符，多个逗号分隔
 *  "beizhu":"",
 *  "userid" :""
 * };
 *返回参数：
 * return = {
 * 	"status":1,
 * 	"msg":"",
 * 	"table_flag_sn":"",//短台位号，可能为空
 * 	"pay_success_date":""//支付完成时间
 * }
 */

public class OrderOperation {


    /**
     * Dine-in zeroing request; order_id may hold several ids in one string.
     */
    public static class OrderOperationRequest {
        public int stores_id;

        public String userid;

        /**
         * Each id is 40+ characters; several are joined with commas.
         */
        public String order_id;

        public String beizhu;

        public String pay_success_date;

    }

    public static class OrderOperationResponse {

        public int status;

        public String msg;

        public String table_flag_sn;//短台位号，可能为空

        public String pay_success_date;         //支付完成时间
    }
}
