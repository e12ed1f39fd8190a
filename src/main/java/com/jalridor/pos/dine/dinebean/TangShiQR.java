package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

/**
 * 二维码订单生成跟单台位未提交订单2合1
 * <p>
 * pos-api=TangShiQR&r=50
 * <p>
 * 传入参数：
 * param = {
 * "memappid": 0,// 会员
 * "stores_id":11,
 * "userid":"",
 * "people":1,// 用餐人数
 * "type":2,//0现客，1代客，2外卖, 3外送/外带
 * "table_id": 123, // 0为没有台位；123为有台位
 * "phone":"",
 * "address":"",
 * "user_name":"",//必填
 * "eamil":"",//必填
 * "meal_pick_up_time":"2019-5-20 11:55:59",
 * }
 * <p>
 * 返回参数：
 * return_json = {
 * "status": 1,
 * "msg": "",
 * "qr": "",
 * "url": "",
 * "record":{
 * "short_table_flag_sn":"",
 * "table_flag_sn":"",
 * "table_flag":""
 * }
 * }
 */

public class TangShiQR {

    /**
     * Creates the QR order and merges it with the table's unsubmitted order in one call.
     */
    public static class TangShiQRRequest {

        public int stores_id;
        public String userid;
        /**
         * 0 means no table; a positive id attaches the order to that table.
         */
        public int table_id;
        public int memappid;
        public String phone;

        public String address;
        public String user_name;
        public String eamil;
        public int people;
        public String meal_pick_up_time;
        public int is_user_name_required;
        public int is_address_required;
        /**
         * Same type values as TakeOutBill: 0 walk-in, 1 on behalf, 2 takeaway, 3 delivery or
         * take-out.
         */
        public int type;

        public String remark;
        public ArrayList<RmkBean> rmkname_arr;
    }

    public static class TangShiQRResponse {
        public int status;
        public String msg;

        public String qr;
        public String url;
        public double service_charge;
        /**
         * Carries short_table_flag_sn, table_flag_sn and table_flag of the created order.
         */
        public DineRecord record;
        public String Orderqr_header;
    }

}
