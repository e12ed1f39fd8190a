package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

/**
 * 获取桌台分类
 * <p>
 * 接口名称：
 * pos-api.php?Api=TableCategory
 * <p>
 * 传入参数：
 * param = {
 *  "userid":"",
 *  "stores_id":"1"
 * };
 * 返回参数：
 * return_json = {
 * 	"status":"1",
 * 	"msg":"",
 * 	"list":[{"table_cate_id":1,"category_name":"大厅"}]
 * }
 */

public class TableCategory {
    /**
     * Called with Api=TableCategory rather than m=.
     */
    public static class TableCategoryRequest {
        public String userid;
        public int stores_id;
    }

    /**
     * Each list entry carries table_cate_id and category_name.
     */
    public static class TableCategoryResponse {
        public int status;

        public String msg;

        public ArrayList<TableCategoryBean> list;

    }

}
