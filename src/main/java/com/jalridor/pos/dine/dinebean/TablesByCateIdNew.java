package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

/**
 * 根据类目ID返回台位
 *<p>
 * 接口名称：
 * pos-api.php?m=TablesByCateId&r=1
 * <p>
 * 传入参数：
 * param = {
 * "stores_id":11,
 * "table_cate_id":1,
 * "userid":""
 * };
 *返回参数：
 * return = {
 * "status":1,
 * "msg":"",
 * "pos_tangshi_service_charge":"",
 * "pos_waimai_service_charge":"",
 * "waimai_order_count":"",//去除已提交订单数量,个数用来红点显示功能
 * "num_type":2,//数量显示类型：0=全部； 1=堂食； 2=外卖
 * "list":[]
 * }
 */

public class TablesByCateIdNew {

    /**
     * Posted to m=TablesByCateId&r=1; returns the tables of one category.
     */
    public static class TablesByCateIdRequest {
        public int stores_id;

        public int table_cate_id;

        public String userid;

    }

    public static class TablesByCateIdResponse {

        public int status;

        public String msg;

        /**
         * 0 = all, 1 = dine-in, 2 = takeaway counts.
         */
        public int num_type;

        /**
         * Dine-in and takeaway service charges for the store.
         */
        public double pos_tangshi_service_charge;

        public double pos_waimai_service_charge;

        public int waimai_order_count;//去除已提交订单数量，个数用来红点显示功能

        public ArrayList<TableBean> list;

    }
}
