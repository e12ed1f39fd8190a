/*
 * Carries the paged takeaway order search. SearchWaiMaiOrderListRequest or
 * SearchWaiMaiOrderListRequest2 goes out with the filters and a paging window.
 * SearchWaiMaiOrderListResponse comes back with one page of DineRecord items, the count, and the
 * window it covers.
 */
package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

/**
 * 搜索外卖订单
 *<p>
 * 接口名称：
 * pos-api.php?m=SearchWaiMaiOrderList
 *<p>
 * 传入参数：
 * param = {
 * "type":1,//0可搜索，1不需要传初始化搜索
 * "soso_type":2,
 * "pos_id":"",//pos机id
 * "pos_cashier_userid":"",//收银员id
 * "wait_num":"",//待餐号
 * "table_flag_sn":"",
 * "stores_id" : "11",
 * "userid" : "",
 * "status":"",
 * "remark":"",//搜索电话名字
 * "sosodate":""
 * };
 *返回参数：
 * return = {
 * "status":1,
 * "msg":"",
 * "count":"",
 * "listRows":12,
 * "firstRow":"",
 * "list":[]
 * }
 */

public class SearchWaiMaiOrderList {

    public static class SearchWaiMaiOrderListRequest {

        public int stores_id;

        public String userid;

        public String short_table_flag_sn;
        public String table_flag_sn;
        public int pos_id;
        public int pos_cashier_userid;

        public String wait_num;
        public String sosodate;
        public String sosodate2;
        public String remark;
        /**
         * Per the header sample, type 1 asks for the initial load without search filters and 0
         * runs a real search.
         */
        public int type;
        public int soso_type;
        public int status;
        public String table_name;

        /**
         * Paging window: listRows is the page size (12 in the sample reply) and firstRow is the
         * starting row.
         */
        public int listRows;

        public int firstRow;

    }

    public static class SearchWaiMaiOrderListResponse {

        public int status;

        public String msg;

        public int listRows;
        public int count;

        /**
         * The reply echoes listRows and firstRow, so the caller can tell which window the list
         * holds.
         */
        public int firstRow;

        public ArrayList<DineRecord> list;


    }
    /**
     * Date-range variant: startdate, enddate and keyword take the place of the single sosodate and
     * remark filters, and is_date is an int switch sent with them.
     */
    public static class SearchWaiMaiOrderListRequest2 {

        public int stores_id;

        public String userid;

        public int soso_type;
        public String startdate;
        public String enddate;

        public String table_flag_sn;
        public String short_table_flag_sn;

        public int firstRow;

        public int listRows;
        public int is_date;
        public int status;
        public String keyword;

    }
}
