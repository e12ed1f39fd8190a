package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

/**
 * 桌台的购物车接口
 * <p>
 * 接口名称：
 * pos-api.php?m=GetTableFlagList
 * <p>
 * 传入参数：
 * param = {
 * 	"stores_id" : "1",
 * 	"userid" : "",
 * 	"table_id" : 1,
 * 	"soso_type":2 //0点餐全部,1堂食,2外卖
 * };
 * 返回参数：
 * return_json = {
 * 	"status":1
 * 	"msg":"",
 * 	"count1":"",//总类目的count（当前页面数量）
 * 	"count2":"",//新单未提交的数量（所有已显示的），count2= count1 + list1的count
 * 	"list":[]
 * }
 */


public class GetTableFlagList {



    public static class GetTableFlagListRequest {
        public int stores_id;

        public String userid;

        /**
         * 0 = all orders, 1 = dine-in, 2 = takeaway.
         */
        public int soso_type;

        public int table_id;          // 当table——id为-1时，获取所有的外卖信息

    }


    public static class GetTableFlagListResponse {

        public int status;

        public String msg;

        public int count1;

        /**
         * count2 equals count1 plus the number of records in list1.
         */
        public int count2;

        public ArrayList<DineRecord> list;

    }

    /**
     * Splits the records into new unsubmitted (list1), unprocessed (list2) and submitted (list3),
     * each with its own count.
     */
    public static class GetTableFlagListResponse2 extends GetTableFlagListResponse {

        public int all_count;

        public int table_pay_type;    //支付方式 1到付,2预付(先付)

        public ArrayList<DineRecord> list1;// 新点记录（未提交）

        public int list1_count;

        public ArrayList<DineRecord> list2;// 未处理

        public int list2_count;

        public ArrayList<DineRecord> list3;// 已提交

        public int list3_count;

    }





}
