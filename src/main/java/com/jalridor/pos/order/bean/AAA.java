/*
 * Request and response for a store call by user and table mode; the response reuses
 * AskOrderStatusResponse.
 */
package com.jalridor.pos.order.bean;

public class AAA {
    public static class Request
    {
        public int stores_id;//门店ID
        public String userid;//当前登陆用户的ID
        public int table_flag;//1：桌位模式，2，自助餐模式
    }
    public static class Response extends AskOrderStatus.AskOrderStatusResponse
    {
    }
}
