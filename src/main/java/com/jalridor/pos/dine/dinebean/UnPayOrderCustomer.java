package com.jalridor.pos.dine.dinebean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询是否有未支付订单
 * <p>
 * 接口名称：
 * pos-api.php?Api=UnPayOrderCustomer
 * <p>
 * 传入参数：
 * param = {
 * "stores_id":pos_config.store_id,
 * "table_id":table_id,
 * "userid":account.account_number,
 * };
 * <p>
 * 返回参数：
 * return = {
 * "status":"1",
 * "msg":"成功",
 * "count":2, 台位订单总数
 * "list":"[{},{}]"
 * }
 */

public class UnPayOrderCustomer {

    /**
     * All three ids are strings here, unlike most requests, which use int.
     */
    public static class UnPayOrderCustomerRequest {
        public String userid;
        public String stores_id;
        public String table_id;
    }

    public static class UnPayOrderCustomerResponse {
        public int status;
        public String msg;
        /**
         * Total number of orders for the table.
         */
        public int count;

        public ArrayList<UnPayOrderId> list;
    }

    /**
     * Identifies one unpaid order by its flag and flag number.
     */
    public class UnPayOrderId implements Serializable {

        public String table_flag;
        public String table_flag_sn;

    }

}
