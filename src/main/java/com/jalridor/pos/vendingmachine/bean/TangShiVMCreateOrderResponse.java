/*
 * Holds the reply to a create-order request. It carries a status and message, the new order's id,
 * number, price, currency and payment method, and a payment descriptor kept as a single string.
 * vending_arr lists the items to dispense as Vending_Arr entries. Both classes implement
 * Serializable, so a whole response, list included, can pass through Java serialization.
 * Vending_Arr is also the element type of the delivery reply's orderlist.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape. Adding or
 * removing a field changes that value and stops copies serialized earlier from being read back.
 */
public class TangShiVMCreateOrderResponse implements Serializable {

    /**
     * status : 200
     * msg : Success OK!
     * order_id : 4809
     * order_sn : 202506030005
     * org_price : 385
     * currency_code : HKD
     * pay_id : 7
     * global_pay_json : {"venderId_Date":"20250603","venId":"TKO001","machId":"TKO0000001","trace_num":"000022","expireSeconds":240,"status":"reqPay"}
     * storeorder_id : 10
     * vending_arr : [{"vending_id":10,"goods_id":"12","qty":2,"goods_name":"烤薄牛肉","vending_type":"1","storeorder_id":10,"table_flag":10,"n1":"7","n2":"8","pos_id":54,"pos_ip":"192.168.1.160","img_url":"http://192.168.1.160:555/upload/goods_pos/202506021757420255.png","global_pay_json":{"venderId_Date":"20250603","venId":"TKO001","machId":"TKO0000001","trace_num":"000022","expireSeconds":240,"status":"reqPay"}},{"vending_id":11,"goods_id":"13","qty":1,"goods_name":"牛舌","vending_type":"2","storeorder_id":10,"table_flag":10,"n1":"9","n2":"10","pos_id":54,"pos_ip":"192.168.1.160","img_url":"http://192.168.1.160:555/upload/goods_pos/202506021809230815.png","global_pay_json":{"venderId_Date":"20250603","venId":"TKO001","machId":"TKO0000001","trace_num":"000022","expireSeconds":240,"status":"reqPay"}}]
     * table_flag : 10
     * table_flag_sn : 10
     */

    public int status;
    public String msg;
    public int order_id;
    public String order_sn;
    public double org_price;
    public String currency_code;
    public int pay_id;
    public String global_pay_json;
    public int storeorder_id;
    public int table_flag;
    public String table_flag_sn;
    public List<Vending_Arr> vending_arr;


    /**
     * Must stay Serializable, because serializing an outer response whose vending_arr is non-empty
     * would otherwise throw NotSerializableException. The fields from vending_delivery_id down
     * have no key in the sample.
     */
    public static class Vending_Arr implements Serializable {
        /**
         * vending_id : 10
         * goods_id : 12
         * qty : 2
         * goods_name : 烤薄牛肉
         * vending_type : 1
         * storeorder_id : 10
         * table_flag : 10
         * n1 : 7
         * n2 : 8
         * pos_id : 54
         * pos_ip : 192.168.1.160
         * img_url : http://192.168.1.160:555/upload/goods_pos/202506021757420255.png
         * global_pay_json : {"venderId_Date":"20250603","venId":"TKO001","machId":"TKO0000001","trace_num":"000022","expireSeconds":240,"status":"reqPay"}
         */

        public int vending_id;
        public String goods_id;
        public int qty;
        public String goods_name;
        public String vending_type;
        public int storeorder_id;
        public int table_flag;
        public String n1;
        public String n2;
        public int pos_id;
        public String pos_ip;
        public String img_url;
        public String global_pay_json;
        public int vending_delivery_id;

        //投币机状态  待出货和出货后用
        public String vending_status="wait_before";

        /**
         * Starts false, the same as Java's default for a boolean field.
         */
        public boolean vending_send=false;

        public String zh_hk_goods_name;
        public String zh_cn_goods_name;
        public String en_goods_name;

    }
}
