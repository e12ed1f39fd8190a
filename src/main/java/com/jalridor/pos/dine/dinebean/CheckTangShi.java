package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

public class CheckTangShi {
    public static class CheckTangShiRequest {
        public String userid; //参数名称 同 说明： 用户标识符
        public int stores_id; //参数名称 同 说明： 店铺ID
        public int table_id;  // 没有拍照功能的 无此项

    }

    /**
     * On status 201 the table is disabled. a_list and b_list stay null when the response omits
     * them, so check before iterating.
     */
    public static class CheckTangShiResponse {
        public int status;   //  status: （桌号）201
        public String msg;  //  msg: 该桌号已禁用
        public ArrayList<DineRecord> a_list;//数据
        public ArrayList<DineRecord> b_list;//数据
    }
}
