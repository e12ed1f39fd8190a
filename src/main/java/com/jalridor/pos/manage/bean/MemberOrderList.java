/*
 * Request for a member's orders, filtered by date range, order status, order_sn and table_flag_sn
 * and paged by page. The response returns UserPurchase entries together with page and count.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class MemberOrderList {

    public static class MemberOrderListRequest{
        public int memappid;
        public String userid;
        public String start_date;
        public String end_date;
        public int order_status;
        public int stores_id;
        public int page;
        public String order_sn;
        public String table_flag_sn;
    }

    public static class MemberOrderListResponse extends BaseResponse
    {
        public ArrayList<UserPurchase> list;
        public int page;//当前第几页
        public int count;
    }
}
