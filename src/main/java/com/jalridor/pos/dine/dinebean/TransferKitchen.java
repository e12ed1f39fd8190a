/*
 * Request and reply shapes for sending cart items to a kitchen. TransferKitchenRequest lists the
 * cart ids for one table_flag and kitchen. TransferKitchenWaimaiRequest sends a takeaway order by
 * storeorder_id with table info and TCP JSON. TransferKitchenResponse is the reply to both.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;

import java.util.ArrayList;

/**
 * 转菜接口
 * <p>
 * 接口名称：
 * pos-api.php?m=TransferKitchen
 * <p>
 * 传入参数：
 * param = {
 * 	"userid":"",
 * 	"stores_id":1,
 * 	"table_flag":"7fc519ce68571c2cfb640d38c5b02f1ceec6108c",
 * 	"type":1,//现场下单 2外卖下单
 * 	"kitchen_id":1,
 * 	"cart_id_arr":[1,2,3,4,5]
 * };
 * 返回参数：
 * return_json = {
 * 	"status":"1",
 * 	"msg":"",
 * 	"success_date":"", //成功时间
 * 	"kitchen_id":"1",
 * 	"done_cart_id_arr":["用于传菜成功后移除这些菜品",]
 * }
 */


public class TransferKitchen {

    public static class TransferKitchenRequest {

        public String userid;

        public int stores_id;

        public int table_flag;

        public int type;

        public String kitchen_id;

        public String table_info;

        /**
         * Cart ids are strings here, the same form as done_cart_id_arr in the reply, so sent items
         * can be matched against them without conversion.
         */
        public ArrayList<String> cart_id_arr;

        /**
         * cartstatus_type defaults to 2 in both request types; a caller that needs another value
         * must set it.
         */
        public int cartstatus_type = 2;

    }


    public static class TransferKitchenWaimaiRequest {

        public int stores_id;

        public String userid;

        public String table_info;
        public String tcpJson;

        public int storeorder_id;
        public int table_flag;
        public int cartstatus_type = 2;
    }

    public static class TransferKitchenResponse extends BaseResponse {

        public String success_date;

        public String kitchen_id;

        public ArrayList<String> done_cart_id_arr;


    }
}
