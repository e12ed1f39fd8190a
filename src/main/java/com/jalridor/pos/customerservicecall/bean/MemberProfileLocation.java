/*
 * Request and response shapes for an item query by index. The request gives a date range, start
 * index, limit and search terms. The response reports the returned index range, a count and a
 * ProfileNext block.
 */
package com.jalridor.pos.customerservicecall.bean;

public class MemberProfileLocation {
    public static class Request {
        public String date_from;
        public String date_to;
        public String itemsLimit;
        public int itemsIndexMin;
        public String search_part;
        public String search_type;
        public String memappid;
        public String project_id;
        public boolean isGetItems;
        public String a;
    }

    public static class Response {
        public boolean isSuccess;
        public int status;
        public String message;
        public String itemCount;
        public String loadMore;
        public int itemIndexMin;
        public int itemIndexMax;
        public ProfileNext next;
    }

    /**
     * Repeats the request's fields and adds now, api_token and debug. As a non-static inner class,
     * it needs an enclosing MemberProfileLocation instance to be created.
     */
    public class ProfileNext {
        public boolean isGetItems;
        public String date_from;
        public String date_to;
        public int itemsIndexMin;
        public String itemsLimit;
        public String search_part;
        public String search_type;
        public String memappid;
        public String project_id;
        public String a;
        public String now;
        public String api_token;
        public boolean debug;
    }
}
