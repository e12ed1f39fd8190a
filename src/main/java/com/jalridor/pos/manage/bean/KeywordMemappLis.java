/*
 * Pairs a request for a keyword-filtered, paged member list with a response type that adds nothing
 * to BaseResponse, so only BaseResponse fields come back.
 */
package com.jalridor.pos.manage.bean;

public class KeywordMemappLis {

    public static class KeywordMemappLisRequest{
        public String userid;
        public int stores_id;
        public int hyzt;
        public int sort_type;
        public String keyword;
        public int keywordtagid;
        public int page;
        public int pagesize;
    }

    public static class KeywordMemappLisResponse extends BaseResponse {
    }
}
