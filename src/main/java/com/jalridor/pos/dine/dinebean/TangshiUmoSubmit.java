/*
 * Submits one table order by its int order_id; the reply returns an order_id with status and msg.
 */
package com.jalridor.pos.dine.dinebean;

/**
 * 台位訂單Umo提交
 */
public class TangshiUmoSubmit {

    public static class Request {

        public int stores_id;
        public String userid;
        public int order_id;

    }

    public static class Response {

        public int status;
        public String msg;

        public int order_id;

    }
}
