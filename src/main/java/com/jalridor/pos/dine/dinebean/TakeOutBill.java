/*
 * Request and reply for creating a bare takeaway number. The request carries the people count, the
 * order type, an optional table_id and the customer contact fields. The reply returns the new
 * DineRecord and its table_flag.
 */
package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

/**
 * 点餐王生成单纯的外卖号
 *
 * 接口名称：
 * pos-api.php?m=DaCanWaiMaiQr2&r=50
 *
 * 传入参数：
 * {
 * "stores_id":11,
 * "userid":"",
 * "people":1,
 * "type":2,//0现客，1代客，2外卖, 3外送/外带
 * "table_id":0,
 * "phone":"",
 * "address":"",
 * "user_name":"",//必填
 * "eamil":"",//必填
 * "meal_pick_up_time":"2019-5-20 11:55:59"
 * }
 */

public class TakeOutBill {

    public static class TakeOutBillRequest {
        public int stores_id;
        public String userid;
        public int is_user_name_required;
        public int is_address_required;
        public int people;
        public int type;
        public String phone;
        public String address;
        public String user_name;
        /**
         * The field name eamil matches the key in the header sample; keep the two in step.
         */
        public String eamil;
        /**
         * The pickup time is sent as a formatted date-time string, as in the sample, not as a
         * number.
         */
        public String meal_pick_up_time;
        public int table_id;
        public int memappid;
        public String remark;
        public ArrayList<RmkBean> rmkname_arr;
    }

    public static class TakeOutBillResponse {
        public int status;
        public String msg;

        public DineRecord record;//订单详情
        public int table_flag;
    }
}
