/*
 * Holds the reply listing vending delivery orders as a status, a message and orderlist. Each entry
 * reuses TangShiVMCreateOrderResponse.Vending_Arr, so delivery entries carry the same fields as
 * create-order items, including the vending_status and vending_send defaults. Any change to that
 * class changes this reply as well.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.util.List;

public class TangshiVendingDeliveryResponse {

    /**
     * status : 200
     * msg : Success OK!
     * orderlist : [{"goods_id":"12","goods_name":"烤薄牛肉","vending_type":"1","storeorder_id":3822,"n1":"1","n2":"2","pos_id":84,"pos_ip":"192.168.1.35","global_pay_json":{"vending_delivery_id":1},"table_flag":3822},{"goods_id":"13","goods_name":"牛舌","vending_type":"2","storeorder_id":3822,"n1":"10","n2":"11","pos_id":84,"pos_ip":"192.168.1.35","global_pay_json":{"vending_delivery_id":1},"table_flag":3822},{"goods_id":"14","goods_name":"牛五花","vending_type":"3","storeorder_id":3822,"n1":"3","n2":"4","pos_id":84,"pos_ip":"192.168.1.35","global_pay_json":{"vending_delivery_id":1},"table_flag":3822},{"goods_id":"15","goods_name":"脆鯇魚頭","vending_type":"4","storeorder_id":3822,"n1":"5","n2":"6","pos_id":84,"pos_ip":"192.168.1.35","global_pay_json":{"vending_delivery_id":1},"table_flag":3822},{"goods_id":"12","goods_name":"烤薄牛肉","vending_type":"1","storeorder_id":3822,"n1":"7","n2":"8","pos_id":84,"pos_ip":"192.168.1.35","global_pay_json":{"vending_delivery_id":1},"table_flag":3822},{"goods_id":"13","goods_name":"牛舌","vending_type":"2","storeorder_id":3822,"n1":"9","n2":"10","pos_id":84,"pos_ip":"192.168.1.35","global_pay_json":{"vending_delivery_id":1},"table_flag":3822}]
     */

    public int status;
    public String msg;
    /**
     * The sample entries have no qty, vending_id or img_url keys, so those fields keep their Java
     * defaults unless set.
     */
    public List<TangShiVMCreateOrderResponse.Vending_Arr> orderlist;
}
