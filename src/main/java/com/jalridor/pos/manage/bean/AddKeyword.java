/*
 * Adds a keyword caption for a store; the response extends BaseResponse with the created keyword's
 * new_id.
 */
package com.jalridor.pos.manage.bean;

public class AddKeyword {
    public static class AddKeywordRequest{
        public String userid;
        public int stores_id;
        public String keywordcaption;
    }

    public static class AddKeywordResponse extends BaseResponse{
        public int new_id;
    }
}
