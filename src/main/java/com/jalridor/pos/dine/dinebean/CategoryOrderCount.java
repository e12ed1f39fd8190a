/*
 * Per-area count of open dine-in orders for a store. The request names only the user and store,
 * and each CateUnsettled in the response pairs a table category with its normal order count and
 * its uncertain order count.
 */
package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

public class CategoryOrderCount {
    public static class CategoryOrderCountRequest {
        public String userid;
        public int stores_id;
    }

    public static class CateUnsettled {
        public String category_name;
        public int table_cate_id;
        public int order_count;//正常接单数
        public int order_count2;//不确定单数：ordertype_id = 2且status not in (3,5,6)

    }

    public static class CategoryOrderCountResponse {
        public int status;
        public String msg;
        public ArrayList<CateUnsettled> list;//数据
    }
}
