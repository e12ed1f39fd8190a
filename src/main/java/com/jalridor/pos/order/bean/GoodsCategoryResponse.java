/*
 * Response wrapping a status, message, count and the list of goods categories returned by the
 * server.
 */
package com.jalridor.pos.order.bean;

import java.util.ArrayList;

public class GoodsCategoryResponse {

    /**
     * status : 1
     * list : [{"pos_cate_id":1,"cate_name":"坚果炒货"},{"pos_cate_id":2,"cate_name":"肉干肉脯"},{"pos_cate_id":3,"cate_name":"果干蜜饯"},{"pos_cate_id":4,"cate_name":"休闲零食"}]
     */
    public int status;
    public String msg;
    public int count;
    public ArrayList<GoodsCategoryBean> list;

}
