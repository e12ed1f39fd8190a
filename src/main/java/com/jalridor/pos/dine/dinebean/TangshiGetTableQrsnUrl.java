/*
 * Request keyed by store and table id, with a reply that carries a url string.
 */
package com.jalridor.pos.dine.dinebean;

public class TangshiGetTableQrsnUrl {
    public static class Request {
        public int stores_id;
        public String userid;
        public int table_id;
    }

    public static class Response {
        public int status;
        public String msg;
        public String url;
    }
}
